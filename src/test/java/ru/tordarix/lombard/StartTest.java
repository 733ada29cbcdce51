/*
 * Checks SplashActivity's routing through three stored states that one test builds up in turn.
 * With nothing stored it leads to the tutorial. With a stored Google id but no saved account it
 * leads to LoginActivity with isFirst set. With a saved account as well it leads to MainActivity.
 * A new splash is built after each change to preferences or the database, because the route is
 * chosen when the activity starts.
 */
package ru.tordarix.lombard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.tordarix.lombard.activities.LoginActivity;
import ru.tordarix.lombard.activities.MainActivity;
import ru.tordarix.lombard.activities.SplashActivity;
import ru.tordarix.lombard.activities.TutorialActivity;
import ru.tordarix.lombard.data.Account;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.lombard.logic.PreferencesUtils;

/** Job 1: the launcher routes by the stored Google id and accounts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.freshProcess();
    }

    @Test
    public void firstStartShowsTutorialThenListOrLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TutorialActivity tutorial = TestHost.startNext(splash, TutorialActivity.class);
        assertTrue(splash.isFinishing());
        ViewPager pager = tutorial.findViewById(ru.tordarix.tutorialscreen.R.id.viewPager);
        // The tutorial pager has five pages, and other tests open index 4 as the last one.
        assertEquals(5, pager.getAdapter().getCount());

        new PreferencesUtils(TestHost.app()).setGoogleId("google-1");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the intent is inspected here; the login screen itself is never started.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isFirst", false));

        // The account is saved on top of the Google id set above, so both conditions hold for the
        // third splash.
        new DBOperations(TestHost.app()).saveAccount(new Account("1001", "CL-100"));
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.startNext(splash, MainActivity.class);
    }
}
