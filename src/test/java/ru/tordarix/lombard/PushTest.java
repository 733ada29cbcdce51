package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ru.tordarix.lombard.activities.MainActivity;
import ru.tordarix.lombard.activities.SplashActivity;
import ru.tordarix.lombard.activities.TicketActivity;
import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.AccountUtils;
import ru.tordarix.lombard.logic.PreferencesUtils;
import ru.tordarix.lombard.logic.gcm.FcmService;
import stubserver.PawnshopServer;

/** Jobs 9 and 10: push messages through FcmService as the host delivers them, and reminders. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private String mDevice;
    private PawnshopServer mServer;
    private FcmService mService;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.server();
        TestHost.freshProcess();
        mService = Robolectric.setupService(FcmService.class);
        // nanoTime gives each test its own device, so members added on the shared server in one
        // test do not appear in another.
        mDevice = "push-device-" + System.nanoTime();
        new PreferencesUtils(TestHost.app()).setGoogleId(mDevice);
    }

    private void receive(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        mService.onMessageReceived(new RemoteMessage(data));
        // Idling lets the dialogs and notifications posted to the main looper appear before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String future() {
        // Now plus 86400 s (one day), in seconds, so the advert has not yet ended.
        return String.valueOf(System.currentTimeMillis() / 1000 + 86400);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void advertShowsADialogInFrontOrANotificationThatOpensIt() throws Exception {
        assertTrue(!new AccountUtils(TestHost.app()).addAccount("1002").isError());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        receive("type", "advert", "title", "Акция", "text", "Скидка 10%", "topic", "CL-100", "end_date", future());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In front, an advert on the account's topic shows a dialog: the quoted pawnshop name, a
        // blank line, then the text.
        assertEquals("\"Ломбард Центральный\"\n\nСкидка 10%", message(dialog));
        dialog.dismiss();

        // Topic CL-999 is not the account's, and end_date 1000 s is long past. Neither shows a
        // dialog, so the latest dialog is still the dismissed one.
        receive("type", "advert", "title", "Акция", "text", "Чужая", "topic", "CL-999", "end_date", future());
        receive("type", "advert", "title", "Акция", "text", "Старая", "topic", "CL-100", "end_date", "1000");
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // After the pause App.isActive is false, so the next advert becomes a notification.
        main.pause().stop();
        receive("type", "advert", "title", "Акция", "text", "Скидка 20%", "topic", "CL-100", "end_date", future(), "aid", "7");
        assertEquals(1, notifications().size());
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // A tap goes through SplashActivity, which passes the extras on in onDestroy.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, tap).setup();
        TestHost.startNext(splash.get(), MainActivity.class);
        // Destroying the splash only after MainActivity has started lets the advert reach the list
        // screen as a dialog.
        splash.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("\"Ломбард Центральный\"\n\nСкидка 20%", message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void ticketsMessageRefreshesTheListThroughTheWorker() throws Exception {
        assertTrue(!new AccountUtils(TestHost.app()).addAccount("1002").isError());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.listView);

        String data = new String(Files.readAllBytes(TestHost.dataFile()), StandardCharsets.UTF_8);
        // The ticket number is changed in the server data. After the "tickets" message, the first
        // row must show the new number.
        Files.write(TestHost.dataFile(), data.replace("ББ 100203", "ББ 100203-Н").getBytes(StandardCharsets.UTF_8));
        receive("type", "tickets");
        // waitFor is needed because the refresh runs in WorkManager, off the main thread.
        TestHost.waitFor(() -> "ББ 100203-Н".equals(((ru.tordarix.lombard.adapters.TicketAdapter) list.getAdapter()).getTicket(0).getTicketNumber()));
    }

    @Test
    public void membersMessageBringsInAMemberAddedOnTheServer() throws Exception {
        assertTrue(!new AccountUtils(TestHost.app()).addAccount("1002").isError());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.listView);
        // The member is added only on the server; the "members" message must bring it in, with its
        // tickets in the list.
        mServer.addMember(mDevice, "1001");
        receive("type", "members");
        TestHost.waitFor(() -> new DBOperations(TestHost.app()).getAccount("1001") != null);
        assertEquals(List.of("gold"), new PreferencesUtils(TestHost.app()).getAdTags());
        TestHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    private static void waitForFinishedWork(int count) throws Exception {
        TestHost.waitFor(() -> {
            try {
                List<androidx.work.WorkInfo> work = androidx.work.WorkManager.getInstance(TestHost.app())
                        .getWorkInfosByTag(ru.tordarix.lombard.logic.gcm.FcmWorker.class.getName()).get();
                // Counts every worker started by a message, and all of them must be finished.
                return work.size() == count && work.stream().allMatch(info -> info.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void syncMessageWithinThirtySecondsOfTheLastOfItsKindIsSkipped() throws Exception {
        assertTrue(!new AccountUtils(TestHost.app()).addAccount("1002").isError());
        mServer.addMember(mDevice, "1001");
        // "tickets" and "members" each start one worker.
        receive("type", "tickets");
        receive("type", "members");
        waitForFinishedWork(2);
        assertNotNull(new DBOperations(TestHost.app()).getAccount("1001"));

        mServer.addMember(mDevice, "2001");
        // A second "members" message within 30 s still starts a worker (three in all), but it
        // skips the sync, so 2001 stays absent.
        receive("type", "members");
        waitForFinishedWork(3);
        assertNull(new DBOperations(TestHost.app()).getAccount("2001"));
    }

    @Test
    public void refreshPostsRemindersOnceInTwoHours() throws Exception {
        assertTrue(!new AccountUtils(TestHost.app()).addAccount("1001").isError());
        Calendar day = Calendar.getInstance(TimeZone.getDefault());
        // clear() zeroes seconds and milliseconds, so date is exact local noon, in seconds.
        day.clear();
        day.set(2025, Calendar.FEBRUARY, 9, 12, 0);
        long date = day.getTimeInMillis() / 1000;

        receive("type", "refresh", "date", String.valueOf(date));
        TestHost.waitFor(() -> notifications().size() == 1);
        Notification reminder = notifications().get(0);
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).startsWith("Билет ББ 100202: срок оплаты "));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(TicketActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens TicketActivity with the ticket itself as the extra.
        assertEquals("T-1001-2", ((Ticket) tap.getSerializableExtra("ticket")).getId());

        ((NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // One hour (3600 s) later falls inside the two-hour window, so no reminder is posted.
        receive("type", "refresh", "date", String.valueOf(date + 3600));
        // An absent notification cannot be awaited with waitFor, so the worker gets a fixed 500
        // ms.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().size());
    }

    @Test
    public void newTokenIsTheDeviceIdSentAtRegistration() throws Exception {
        mService.onNewToken("push-token-1");
        new AccountUtils(TestHost.app()).checkAccounts(false);
        // The token from onNewToken is what checkAccounts sends as the device id for this Google
        // id.
        assertEquals("push-token-1", mServer.getDeviceId(mDevice));
    }
}
