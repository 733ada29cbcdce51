/*
 * Covers the ticket list screen and the screens it opens, using member data from the local server.
 * It tests the demo list, a pull-to-refresh that picks up edits written straight into the server's
 * data file, a changed server key, the add button, About, the ticket screen's tabs and renaming,
 * and a schedule with no working hours. Server data is changed by text replacement in the JSON
 * file that TestHost copies before each test, followed by a refresh, so each replaced text must
 * occur in that file. listOfMember stores a Google id and adds a member through AccountUtils
 * before building MainActivity. shownList runs pending main-thread work and lays out the list so
 * its rows can be read.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.tordarix.lombard.activities.AboutActivity;
import ru.tordarix.lombard.activities.LoginActivity;
import ru.tordarix.lombard.activities.MainActivity;
import ru.tordarix.lombard.activities.TicketActivity;
import ru.tordarix.lombard.adapters.TicketAdapter;
import ru.tordarix.lombard.data.Account;
import ru.tordarix.lombard.data.WorkDay;
import ru.tordarix.lombard.data.WorkSchedule;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.AccountUtils;
import ru.tordarix.lombard.logic.PreferencesUtils;
import stubserver.PawnshopServer;

/** Jobs 5 to 8: the demo list, the list's refresh, add and About, a ticket's tabs and rename. */
@RunWith(RobolectricTestRunner.class)
public class TicketListTest {

    /**
     * Used to renew a member's key on the server.
     */
    private PawnshopServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.server();
        TestHost.freshProcess();
    }

    private static RecyclerView shownList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.listView);
        // Runs posted adapter updates before layout, so the rows reflect the latest data.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        // The tall 2000-pixel area gives every row of these short lists a child view.
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // position is a child index, which equals the adapter position only while the list is
        // scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void demoListsSamplesUnderStatusHeadersWithClosestEvent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The demo button opens the list without a stored Google id or member ID.
        login.findViewById(R.id.demoButton).performClick();
        MainActivity main = TestHost.startNext(login, MainActivity.class);

        RecyclerView list = shownList(main);
        assertEquals(3, list.getAdapter().getItemCount());
        // overdue first, then current, then closed; each run under one header
        assertEquals("АА 000102", text(list, 0, R.id.ticketName));
        assertEquals("Реализация с 10.03.2025", text(list, 0, R.id.ticketDescription));
        assertEquals("АА 000101", text(list, 1, R.id.ticketName));
        assertEquals("Оплата займа до 01.01.2040", text(list, 1, R.id.ticketDescription));
        assertEquals("АА 000103", text(list, 2, R.id.ticketName));
        // A raw type is used because the adapter's header holder type is not named here.
        @SuppressWarnings({"rawtypes", "unchecked"})
        StickyRecyclerHeadersAdapter adapter = (StickyRecyclerHeadersAdapter) list.getAdapter();
        String[] headers = {"Просроченные", "Текущие", "Закрытые"};
        for (int i = 0; i < 3; i++) {
            FrameLayout parent = new FrameLayout(main);
            // Headers are created and bound by hand because the sticky header decoration draws
            // them outside the RecyclerView's children.
            RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(parent);
            // Binds adapter position i. Each of the three tickets is in a different status, so
            // positions 0, 1 and 2 give the three headers in list order.
            adapter.onBindHeaderViewHolder(header, i);
            assertEquals(headers[i], ((TextView) header.itemView).getText().toString());
        }

        // a holder that last showed a ticket without events shows the next ticket's event again
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> tickets = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder bound twice copies how RecyclerView recycles a row view.
        RecyclerView.ViewHolder holder = tickets.onCreateViewHolder(list, 0);
        ((TicketAdapter) list.getAdapter()).getTicket(2).getEvents().clear();
        tickets.onBindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ticketDescription).getVisibility());
        // Position 0 has events, so binding it must make the description visible again rather than
        // leave it GONE from the previous bind.
        tickets.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ticketDescription).getVisibility());
    }

    private MainActivity listOfMember(String account, String memberId) throws Exception {
        new PreferencesUtils(TestHost.app()).setGoogleId(account);
        // addAccount returns its result directly; an error result means the server refused the
        // member ID.
        assertTrue(!new AccountUtils(TestHost.app()).addAccount(memberId).isError());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // runs what a pull gesture would, without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The wait ends once the layout's refreshing flag is cleared, which the test takes as the
        // new data being in place.
        TestHost.waitFor(() -> !layout.isRefreshing());
    }

    @Test
    public void pullToRefreshShowsATicketChangedOnTheServer() throws Exception {
        MainActivity main = listOfMember("refresh-device", "1001");
        // Before any change, the first row shows the ticket name from the data file.
        assertEquals("ББ 100202", text(shownList(main), 0, R.id.ticketName));

        String data = new String(Files.readAllBytes(TestHost.dataFile()), StandardCharsets.UTF_8);
        // Only the ticket's name changes on the server.
        Files.write(TestHost.dataFile(), data.replace("ББ 100202", "ББ 100202-П").getBytes(StandardCharsets.UTF_8));
        pullToRefresh(main);
        assertEquals("ББ 100202-П", text(shownList(main), 0, R.id.ticketName));
    }

    @Test
    public void ticketThatTheStoredKeyNoLongerDecryptsIsSkippedAndTheKeyCleared() throws Exception {
        MainActivity main = listOfMember("rekey-device", "1001");
        String data = new String(Files.readAllBytes(TestHost.dataFile()), StandardCharsets.UTF_8);
        Files.write(TestHost.dataFile(), data.replace("ББ 100202", "ББ 100202-К").getBytes(StandardCharsets.UTF_8));
        // Renewing the key makes the ticket changed above unreadable with the key the app has
        // stored.
        mServer.renewKey("1001");
        pullToRefresh(main);

        // The changed ticket is not applied, so the row still shows the name from before the
        // change.
        assertEquals("ББ 100202", text(shownList(main), 0, R.id.ticketName));
        Account account = new DBOperations(TestHost.app()).getAccount("1001");
        // The cleared key fields read back as the literal string "null", not a Java null.
        assertEquals("null", account.getExponent());
        assertEquals("null", account.getModulus());
    }

    @Test
    public void addButtonAboutAndTicketRenameReachTheList() throws Exception {
        MainActivity main = listOfMember("rename-device", "1002");

        main.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), add.intent.getComponent().getClassName());
        assertTrue(add.intent.getBooleanExtra(LoginActivity.NEED_RESULT_TAG, false));

        // clickMenuItem passes R.id.about to the activity's options item handler.
        shadowOf(main).clickMenuItem(R.id.about);
        AboutActivity about = TestHost.startNext(main, AboutActivity.class);
        assertEquals("1.0 (1.0.0)", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        RecyclerView list = shownList(main);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // 100 is the request code the list uses to open a ticket; the result below is delivered
        // against it.
        assertEquals(100, open.requestCode);
        // Built from the list's own intent, so the ticket screen shows the tapped ticket.
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, open.intent).setup().get();

        TabLayout tabs = ticket.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Операции", tabs.getTabAt(2).getText().toString());
        ViewPager pager = ticket.findViewById(R.id.viewPager);
        tabs.getTabAt(1).select();
        // Selecting a tab moves the pager, which settles only after the main looper runs.
        TestHost.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("ул. Ленина, 1", ((TextView) ticket.findViewById(R.id.lombardLocation)).getText().toString());

        shadowOf(ticket).clickMenuItem(R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the first EditText by walking the dialog's decor view.
        EditText name = TestHost.findView(dialog.getWindow().getDecorView(), EditText.class, any -> true);
        name.setText("Часы");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling and any posted updates run before the title is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Часы", ticket.getTitle().toString());
        // The rename sets RESULT_OK, and the list receives this result below.
        assertEquals(Activity.RESULT_OK, shadowOf(ticket).getResultCode());

        // The ticket screen's result is delivered to the list by hand, matched to the request that
        // opened the ticket.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(ticket).getResultIntent());
        assertEquals("Часы", text(shownList(main), 0, R.id.ticketName));
        // The new name is also stored in the local database, not only shown on screen.
        assertEquals("Часы", new DBOperations(TestHost.app()).getTickets().get(0).getName());

        // the renamed ticket changes on the server and comes back in a refresh under its name
        String data = new String(Files.readAllBytes(TestHost.dataFile()), StandardCharsets.UTF_8);
        // The search text, including its spacing, must match the file exactly. Otherwise nothing
        // is replaced and the sum assertion below fails.
        Files.write(TestHost.dataFile(), data.replace("\"sum\": 3500.0", "\"sum\": 3600.0").getBytes(StandardCharsets.UTF_8));
        pullToRefresh(main);
        assertEquals(3600, new DBOperations(TestHost.app()).getTickets().get(0).getSum().doubleValue(), 0);
        // After the refresh the sum comes from the server, but the name stays the one set locally.
        assertEquals("Часы", text(shownList(main), 0, R.id.ticketName));
    }

    @Test
    public void scheduleWithEveryDayOffHasNoStatus() throws Exception {
        List<WorkDay> days = new ArrayList<>();
        // The test name treats WorkDay(0, 0) as a day with no working hours.
        for (int i = 0; i < 7; i++) days.add(new WorkDay(0, 0));
        AtomicReference<String> status = new AtomicReference<>();
        // Runs the query on its own daemon thread with a 5-second join. If getWorkStatusString
        // never returns, status stays null and the assertion fails instead of the test run
        // hanging.
        Thread query = new Thread(() -> status.set(new WorkSchedule(days)
                .getWorkStatusString(new ru.tordarix.vdgb_baseobjects.Date(1, 6, 2015, 12, 0, 0))));
        query.setDaemon(true);
        query.start();
        query.join(5000);
        // An empty string is expected. A null here would mean the thread did not finish within the
        // join.
        assertEquals("", status.get());
    }
}
