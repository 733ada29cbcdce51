package ru.tordarix.vdgb_ui;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import ru.tordarix.lombard.TestHost;
import ru.tordarix.vdgb_baseobjects.Response;
import ru.tordarix.vdgb_ui.activities.WithErrorActivity;
import ru.tordarix.vdgb_ui.fragments.DialogFragmentEx;
import ru.tordarix.vdgb_ui.fragments.PdfDialogFragmentEx;
import ru.tordarix.vdgb_ui.fragments.WebDialogFragmentEx;

/** Job 14: the error screen, dialogs with their buttons, and the web and PDF dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UiTest {

    /** A screen whose background work fails first and succeeds on the retry. */
    public static class Screen extends WithErrorActivity {
        static final AtomicInteger sRuns = new AtomicInteger();
        int mClicked = -100;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
        }

        @Override
        protected Response backgroundTask() {
            return sRuns.incrementAndGet() == 1 ? Response.newInstance(11, "Нет связи") : Response.newOk();
        }

        @Override
        public void onDialogClick(DialogInterface dialog, int which) {
            mClicked = which;
            super.onDialogClick(dialog, which);
        }
    }

    @Test
    public void withErrorActivityShowsItsErrorViewUntilTheRetryWorks() throws Exception {
        Screen.sRuns.set(0);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TestHost.waitFor(() -> screen.findViewById(R.id.ui_error_text) != null);
        TextView text = screen.findViewById(R.id.ui_error_text);
        assertEquals("Нет связи", text.getText().toString());
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.swipeRefreshLayout)).getVisibility());

        screen.startTask();
        TestHost.waitFor(() -> Screen.sRuns.get() == 2 && !((View) text.getParent()).isShown());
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
        assertEquals("Да", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, screen.mClicked);
    }

    @Test
    public void webAndPdfDialogsOpenTheirContent() throws Exception {
        Screen.sRuns.set(1);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        WebDialogFragmentEx.showWebDialog(screen, "<p>Условия</p>", new String[]{"OK"});
        ShadowLooper.idleMainLooper();
        Dialog web = ShadowDialog.getLatestDialog();
        WebView webView = web.findViewById(R.id.ui_web_view);
        assertEquals("<p>Условия</p>", shadowOf(webView).getLastLoadData().data);
        web.dismiss();

        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF".getBytes(StandardCharsets.US_ASCII);
        PdfDialogFragmentEx.showPdfDialog(screen, pdf, new String[]{"OK"});
        ShadowLooper.idleMainLooper();
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.ui_progress_bar);
        TestHost.waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
