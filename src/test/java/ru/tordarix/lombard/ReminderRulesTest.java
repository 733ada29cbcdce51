/*
 * Saves two sample tickets from the app's assets, then runs the overdue check for chosen days and
 * reads the text of the first posted notification. Each expected value fixes which reminder, if
 * any, a day around the pay and sell dates brings.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.DataChecker;
import ru.tordarix.vdgb_baseobjects.Date;

/** Job 10's rules: which reminder each day around the pay and sell dates brings. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /**
     * Cancels every notification first, so only the one posted for this day is read. Each check
     * runs at 12:00 of the given day in 2025, and null means nothing was posted.
     */
    private static String reminderOn(int day, int month) {
        NotificationManager manager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        new DataChecker(TestHost.app()).checkOverdue(new Date(day, month, 2025, 12, 0, 0));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void remindersFollowThePayAndSellDates() throws Exception {
        TestHost.freshProcess();
        DBOperations db = new DBOperations(TestHost.app());
        for (int n : new int[]{2, 3}) {
            try (InputStream in = TestHost.app().getAssets().open("sample_" + n)) {
                // Both samples are saved under member "1001" with names "T2" and "T3".
                db.saveTicket("1001", "T" + n, new String(in.readAllBytes(), StandardCharsets.UTF_8), "h");
            }
        }
        // sample_2: pay date 10.02.2025, sell date 10.03.2025; sample_3 is closed and never reminded
        assertEquals(null, reminderOn(7, 1));
        // The month argument counts from zero, so (8, 1) is 8 February, two days before the pay
        // date, and (7, 1) a day earlier brings nothing.
        assertEquals("Билет АА 000102: срок оплаты 10.02.25.", reminderOn(8, 1));
        assertEquals("Билет АА 000102: срок оплаты прошёл.", reminderOn(12, 1));
        // 12 and 20 February bring the overdue text but 16 February brings none, so after the pay
        // date the reminder comes on some days only.
        assertEquals(null, reminderOn(16, 1));
        assertEquals("Билет АА 000102: срок оплаты прошёл.", reminderOn(20, 1));
        // 9 and 10 March are the day before and the day of the sell date; 11 March reports the
        // transfer to sale, and 12 March brings nothing.
        assertEquals("Билет АА 000102: до реализации остался один день.", reminderOn(9, 2));
        assertEquals("Билет АА 000102: сегодня последний день до реализации.", reminderOn(10, 2));
        assertEquals("Билет АА 000102: имущество передано на реализацию.", reminderOn(11, 2));
        assertEquals(null, reminderOn(12, 2));
    }
}
