/*
 * Starts from a fresh process and checks that App.analytics returns the same Firebase Analytics
 * instance as asking Firebase directly for the application. It then opens a demo ticket and sends
 * touch-up events to the pawnshop phone and site views. Those last steps carry no assertion, so
 * they pass as long as the dispatches do not throw.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.tordarix.lombard.activities.TicketActivity;
import ru.tordarix.lombard.database.DBOperations;

/** Job 11: the analytics events go to the app's Firebase Analytics instance. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.freshProcess();
    }

    @Test
    public void ticketScreenSendsItsEventsThroughTheAppsAnalytics() {
        assertSame(FirebaseAnalytics.getInstance(TestHost.app()), App.analytics());

        DBOperations db = new DBOperations(TestHost.app());
        db.saveDemoTicket(1);
        // The saved demo ticket is read back from the database, so the extra carries the same
        // object TicketActivity would get from the list.
        Intent intent = new Intent(TestHost.app(), TicketActivity.class).putExtra("ticket", db.getDemoTickets().get(0));
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (0, 0) with no preceding ACTION_DOWN is what the view receives.
        ticket.findViewById(R.id.lombardPhone).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ticket.findViewById(R.id.lombardSite).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
