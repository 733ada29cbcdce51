/*
 * Robolectric tests for WithErrorActivity and the dialog fragment helpers. Screen, a
 * WithErrorActivity subclass, counts its background runs in a static counter that each test
 * resets. Set to 0, the first run fails and the error view shows; set to 1, every run succeeds and
 * the screen starts clean. Tests open dialogs through each helper and idle the main looper so the
 * fragment transactions run. They then find the dialogs through ShadowDialog and press back, click
 * an item or button, or recreate the activity. TestHost.waitFor is used wherever a result comes
 * from background work.
 */
package ru.tordarix.vdgb_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ru.tordarix.lombard.TestHost;
import ru.tordarix.vdgb_baseobjects.Response;
import ru.tordarix.vdgb_notification.DataObserver;
import ru.tordarix.vdgb_ui.activities.WithErrorActivity;
import ru.tordarix.vdgb_ui.fragments.AppCompatDialogFragmentEx;
import ru.tordarix.vdgb_ui.fragments.DialogFragmentEx;
import ru.tordarix.vdgb_ui.fragments.DialogFragmentExSupportV4;
import ru.tordarix.vdgb_ui.fragments.PdfDialogFragmentEx;
import ru.tordarix.vdgb_ui.fragments.SimpleDialog;
import ru.tordarix.vdgb_ui.fragments.SimpleDialogSupportV4;
import ru.tordarix.vdgb_ui.fragments.WebDialogFragmentEx;
import ru.tordarix.vdgb_ui.views.WebViewEx;

/** Job 14: the error screen, dialogs with their buttons, and the web and PDF dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UiTest {

    /** A screen whose background work fails first and succeeds on the retry. */
    public static class Screen extends WithErrorActivity {
        /**
         * Static, so the count is shared by every Screen instance, including the one built on
         * recreation; each test resets it first because the value carries over.
         */
        static final AtomicInteger sRuns = new AtomicInteger();
        /**
         * -100 matches none of the DialogInterface button constants, so the assertion can tell
         * whether a click arrived.
         */
        int mClicked = -100;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, because AppCompat components need
            // it in place when the activity is created.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
        }

        @Override
        protected Response backgroundTask() {
            // After a reset to 0, the first call returns an error response with code 11 and every
            // later call returns ok.
            return sRuns.incrementAndGet() == 1 ? Response.newInstance(11, "Нет связи") : Response.newOk();
        }

        @Override
        public void onDialogClick(DialogInterface dialog, int which) {
            // Records which button was pressed before passing the click to the base class.
            mClicked = which;
            super.onDialogClick(dialog, which);
        }

        /**
         * Lets a test call onError directly, including from a worker thread.
         */
        void fail(Response response) {
            onError(response);
        }
    }

    @Test
    public void withErrorActivityShowsItsErrorViewUntilTheRetryWorks() throws Exception {
        Screen.sRuns.set(0);
        // setup() drives the activity to resumed, which runs the first background task; with the
        // counter at 0 that run fails.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TestHost.waitFor(() -> screen.findViewById(R.id.ui_error_text) != null);
        TextView text = screen.findViewById(R.id.ui_error_text);
        assertEquals("Нет связи", text.getText().toString());
        // The swipe-to-refresh layout stays visible alongside the error view.
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.swipeRefreshLayout)).getVisibility());

        // startTask runs backgroundTask again; the second run succeeds, so the error view's parent
        // must be hidden afterwards.
        screen.startTask();
        TestHost.waitFor(() -> Screen.sRuns.get() == 2 && !((View) text.getParent()).isShown());

        // an error reported from a background thread shows the error view again
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> screen.fail(Response.newInstance(11, "Снова нет связи")));
        worker.setUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        worker.start();
        worker.join();
        // The handler would have caught any exception thrown by onError off the main thread; null
        // means none was thrown.
        assertNull(thrown.get());
        TestHost.waitFor(() -> ((View) text.getParent()).isShown() && text.getText().toString().equals("Снова нет связи"));
    }

    @Test
    public void destroyedScreenLeavesTheObserver() throws Exception {
        Screen.sRuns.set(1);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // Reads the private mListeners set reflectively to see whether the activity itself is
        // registered.
        Field listeners = DataObserver.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        assertTrue(((Set<?>) listeners.get(DataObserver.getInstance())).contains(controller.get()));
        // Taking the activity through pause, stop and destroy must remove it from the set.
        controller.pause().stop().destroy();
        assertFalse(((Set<?>) listeners.get(DataObserver.getInstance())).contains(controller.get()));
    }

    @Test
    public void messageDialogsWithoutButtonsOrWithAListCanBeClosed() throws Exception {
        Screen.sRuns.set(1);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Four message dialogs, one with only a message and one with a title and an empty button
        // array, from each of the two fragment families.
        AppCompatDialogFragmentEx.showDialog(screen, AppCompatDialogFragmentEx.class, "Сообщение");
        AppCompatDialogFragmentEx.showDialog(screen, AppCompatDialogFragmentEx.class, "Сообщение", "Заголовок", new String[0]);
        DialogFragmentExSupportV4.showDialog(screen, DialogFragmentExSupportV4.class, "Сообщение");
        DialogFragmentExSupportV4.showDialog(screen, DialogFragmentExSupportV4.class, "Сообщение", "Заголовок", new String[0]);
        ShadowLooper.idleMainLooper();
        // All four show after one idle, and back closes each of them, so they are cancelable by
        // default.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.onBackPressed();
            assertFalse(dialog.isShowing());
        }

        // A dialog listing two items; clicking the second one, at position 1 with id 1, must close
        // it.
        DialogFragmentExSupportV4.showDialog(screen, DialogFragmentExSupportV4.class, "Сообщение", "Заголовок", new String[]{"Один", "Два"}, false);
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.getListView().isShown());
        list.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(list.isShowing());
    }

    @Test
    public void simpleDialogsKeepTheirCancelableFlag() {
        Screen.sRuns.set(1);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Passing false makes these dialogs non-cancelable, so back leaves them showing.
        SimpleDialog.Companion.showDialog(screen, "Сообщение", false);
        SimpleDialogSupportV4.Companion.showDialog(screen, "Сообщение", false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void dialogsWithAViewKeepItAcrossRecreation() throws Exception {
        Screen.sRuns.set(1);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // The ViewSetter supplies the content view; the empty handler means only the view is
        // checked, not clicks.
        AppCompatDialogFragmentEx.showDialog(controller.get(), new AppCompatDialogFragmentEx.ViewSetter() {
            @Override
            public View createContent(AppCompatDialogFragmentEx fragment) {
                return content(fragment.requireActivity(), "Вид AppCompat");
            }

            @Override
            public void handler(View view, DialogInterface di, AppCompatDialogFragmentEx.OnClickDialogListener listener) {
            }
        });
        DialogFragmentExSupportV4.showDialog(controller.get(), new DialogFragmentExSupportV4.ViewSetter() {
            @Override
            public View createContent(DialogFragmentExSupportV4 fragment) {
                return content(fragment.requireActivity(), "Вид SupportV4");
            }

            @Override
            public void handler(View view, DialogInterface di, DialogFragmentExSupportV4.OnClickDialogListener listener) {
            }
        }, true);
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity; the dialog fragments must restore their
        // content views so that both texts are found showing again.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(shownText("Вид AppCompat"));
        assertTrue(shownText("Вид SupportV4"));
    }

    /**
     * Builds the TextView that each ViewSetter returns, so shownText can find it by its text.
     */
    private static View content(android.content.Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    /**
     * Searches the decor view of each listed dialog for a TextView with exactly this text;
     * isShowing skips dialogs that have been dismissed but are still listed.
     */
    private static boolean shownText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestHost.findView(dialog.getWindow().getDecorView(), TextView.class,
                    view -> text.equals(view.getText().toString())) != null) return true;
        }
        return false;
    }

    @Test
    public void dialogButtonReachesTheListener() {
        Screen.sRuns.set(1);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        DialogFragmentEx.showDialog(screen, new DialogFragmentEx.ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx fragment) {
                TextView view = new TextView(fragment.getActivity());
                view.setText("Содержимое");
                return view;
            }

            @Override
            public void handler(View view, DialogInterface dialog, DialogFragmentEx.OnClickDialogListener parent) {
            }
        }, "Заголовок", new String[]{"Да", "", "Нет"});
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the labels "Да", "" and "Нет", the first becomes the positive button; clicking the
        // negative one must reach the activity's onDialogClick with BUTTON_NEGATIVE.
        assertEquals("Да", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, screen.mClicked);
    }

    @Test
    public void webAndPdfDialogsOpenTheirContent() throws Exception {
        Screen.sRuns.set(1);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        String html = "<p style=\"color:#333\">Условия: 100%</p>";
        WebDialogFragmentEx.showWebDialog(screen, html, new String[]{"OK"});
        ShadowLooper.idleMainLooper();
        Dialog web = ShadowDialog.getLatestDialog();
        WebView webView = web.findViewById(R.id.ui_web_view);
        // The HTML must reach the WebView unchanged through loadDataWithBaseURL, with "utf-8" as
        // its encoding.
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("utf-8", shadowOf(webView).getLastLoadDataWithBaseURL().encoding);
        // A new WebViewEx has no history, so canGoBack is false.
        assertFalse(new WebViewEx(screen).canGoBack());
        web.dismiss();

        // A minimal PDF text; the progress bar becoming GONE marks the end of loading, and the
        // dialog must still be open afterwards.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF".getBytes(StandardCharsets.US_ASCII);
        PdfDialogFragmentEx.showPdfDialog(screen, pdf, new String[]{"OK"});
        ShadowLooper.idleMainLooper();
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.ui_progress_bar);
        TestHost.waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
