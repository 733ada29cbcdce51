/*
 * Exercises two paths against the local pawnshop server that TestHost starts and reloads from its
 * data file: signing in through the tutorial's account picker, and adding a member ID on the login
 * screen. The helpers build on one another. openPicker moves the tutorial to its last page and
 * presses the choose button. chooseAccount answers the picker with an account and waits for the
 * tutorial to finish. login stores a Google id and opens the login screen. enter types an ID,
 * presses enter and waits for either a finish or a toast. addMember and setGoogleId both take ids
 * from googleId, so one account name yields the same id in both places.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ru.tordarix.lombard.activities.LoginActivity;
import ru.tordarix.lombard.activities.MainActivity;
import ru.tordarix.lombard.activities.TutorialActivity;
import stubserver.PawnshopServer;

/** Jobs 2 and 3 against the server stand-in: the tutorial's sign-in and adding a ticket by ID. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Held so tests can register members on the server the app talks to.
     */
    private PawnshopServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.server();
        TestHost.freshProcess();
    }

    private static String googleId(String account) {
        return UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The tutorial's last page, "Выбрать" pressed: the account picker it opened. */
    private static ShadowActivity.IntentForResult openPicker(TutorialActivity tutorial) throws Exception {
        ViewPager pager = tutorial.findViewById(ru.tordarix.tutorialscreen.R.id.viewPager);
        // Index 4 is the last of the five pages StartTest counts. Passing false makes the switch
        // immediate, with no scroll animation.
        pager.setCurrentItem(4, false);
        // The page's views exist only after the main looper runs the pager's layout, so the button
        // is polled rather than looked up once.
        TestHost.waitFor(() -> findButton(pager, "Выбрать") != null);
        findButton(pager, "Выбрать").performClick();
        return shadowOf(tutorial).getNextStartedActivityForResult();
    }

    private static Activity chooseAccount(String account) throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = openPicker(tutorial);
        // Answers the picker with RESULT_OK and an intent naming the account, which pickedAccount
        // also adds to the AccountManager.
        shadowOf(tutorial).receiveResult(picker.intent, Activity.RESULT_OK, TestHost.pickedAccount(account));
        // The tutorial finishing is the sign that sign-in is done and the next screen has been
        // started.
        TestHost.waitFor(tutorial::isFinishing);
        return tutorial;
    }

    private static Button findButton(View view, String text) {
        // isShown excludes buttons with the same text on hidden or off-screen pages.
        return TestHost.findView(view, Button.class,
                button -> button.isShown() && text.equals(button.getText().toString()));
    }

    @Test
    public void tutorialSignInEndsOnLoginOrList() throws Exception {
        // An account the server does not know leads to LoginActivity with isFirst set.
        LoginActivity login = TestHost.startNext(chooseAccount("newcomer@example.com"), LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isFirst", false));

        // Resets singletons and reloads the server's data before the second sign-in, so nothing
        // from the first sign-in remains.
        TestHost.freshProcess();
        // Registers this account's id as a member with ID 1001, so sign-in goes straight to the
        // list instead of the login screen.
        mServer.addMember(googleId("owner@example.com"), "1001");
        MainActivity main = TestHost.startNext(chooseAccount("owner@example.com"), MainActivity.class);
        RecyclerView list = main.findViewById(R.id.listView);
        // The test expects two list items for member 1001 from the server's data file.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelledPickerAsksForAnAccount() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // A cancelled picker returns no data, hence null.
        shadowOf(tutorial).receiveResult(openPicker(tutorial).intent, Activity.RESULT_CANCELED, null);
        assertEquals("Для продолжения нужно выбрать аккаунт.", ShadowToast.getTextOfLatestToast());
        // The tutorial must stay open so the user can pick an account again.
        assertTrue(!tutorial.isFinishing());
    }

    private static LoginActivity login(String account) {
        // Storing the Google id directly skips the tutorial's sign-in.
        new ru.tordarix.lombard.logic.PreferencesUtils(TestHost.app()).setGoogleId(googleId(account));
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void enter(LoginActivity login, String id) throws Exception {
        ((EditText) login.findViewById(R.id.idEditText)).setText(id);
        // Cleared so the wait and the assertion that follow see only the toast caused by this
        // press, not one from an earlier enter call.
        ShadowToast.reset();
        login.findViewById(R.id.enterButton).performClick();
        // The wait ends on either outcome, and the caller checks which one happened.
        TestHost.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void addingAnIdShowsItsTicketsDecrypted() throws Exception {
        LoginActivity login = login("adder@example.com");
        enter(login, "1002");
        MainActivity main = TestHost.startNext(login, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.listView);
        // Measured and laid out by hand, because without a layout pass the RecyclerView has no
        // child views to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ББ 100203", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.ticketName)).getText().toString());
    }

    @Test
    public void loginErrorsAreToasted() throws Exception {
        LoginActivity login = login("errors@example.com");
        // An empty ID is rejected with a prompt toast.
        enter(login, "");
        assertEquals("Введите ИД", ShadowToast.getTextOfLatestToast());
        enter(login, "9999");
        assertEquals("Неверный ИД.", ShadowToast.getTextOfLatestToast());
        // No assertion follows, but enter still waits until the screen finishes or shows a toast.
        enter(login, "2001");
        // 2001 has no tickets: the screen goes on to the list; adding it again is refused
        login = login("errors@example.com");
        enter(login, "2001");
        assertEquals("Данный ИД уже добавлен.", ShadowToast.getTextOfLatestToast());

        // With the server down the request fails, and the screen reports this as having no
        // connection.
        TestHost.stopServer();
        try {
            enter(login, "1001");
            assertEquals("Нет соединения.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted inside finally so a failed assertion does not leave later tests without a
            // server. server() reuses the saved port, so the URLs already stored in system
            // properties stay valid.
            TestHost.server();
        }
    }
}
