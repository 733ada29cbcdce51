/*
 * Checks that TutorialActivity's pager still follows the task state after the activity is
 * recreated. The test moves to the last page until the choose button appears, recreates the
 * activity through the controller, and waits for the button on the new pager. It then sets the
 * adapter's task state to true and expects the button to be gone.
 */
package ru.tordarix.tutorialscreen;

import static org.junit.Assert.assertNull;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.tordarix.lombard.TestHost;

/** Job 16: the tutorial's pages follow the task state, also after the activity is recreated. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static Button chooseButton(ViewPager pager) {
        // Only buttons that are shown count, so a hidden button on the page reads as absent.
        return TestHost.findView(pager, Button.class,
                button -> button.isShown() && "Выбрать".equals(button.getText().toString()));
    }

    @Test
    public void shownPageTakesTheTaskStateAfterRecreation() throws Exception {
        TestHost.freshProcess();
        ActivityController<ru.tordarix.lombard.activities.TutorialActivity> controller =
                Robolectric.buildActivity(ru.tordarix.lombard.activities.TutorialActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(4, false);
        // The pager is looked up again inside the lambda on every poll.
        TestHost.waitFor(() -> chooseButton(controller.get().findViewById(R.id.viewPager)) != null);

        // Recreation replaces the activity and its views, so the pager is looked up again
        // afterwards; the old reference would point at the discarded view tree.
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        TestHost.waitFor(() -> chooseButton(pager) != null);
        ((TutorialActivity) controller.get()).mTutorialAdapter.changeTaskState(true);
        // Lets the adapter's change run on the main looper before the check.
        ShadowLooper.idleMainLooper();
        assertNull(chooseButton(pager));
    }
}
