/*
 * Shows a PDF, given either as a byte array or as a Uri, inside a dialog that the base class's
 * showDialog builds. Each chain of overloads fills in defaults and ends in one of four full
 * methods: bytes or Uri, each with or without an explicit fragment class. Every full method wraps
 * the layout and the caller's optional HandlerSetter in an anonymous ViewSetter. Its createContent
 * inflates the layout, finds the PDFView and ProgressBar by id, shows the bar and passes the
 * library's Configurator to loadPdf. loadPdf applies fixed viewing options, fits the first render
 * to the view's width, and hides the bar once the load succeeds or fails.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_ui.R;

/**
 * Holds static helpers only and declares no instance state. The class is also the upper bound for
 * the fragmentClass overloads, so any custom fragment passed to them must extend it.
 */
public class AppCompatPdfDialogFragmentEx extends AppCompatDialogFragmentEx {
    /**
     * Log tag for the render, load and error messages that loadPdf writes.
     */
    private static final String TAG = "AppCompatPdfDlgFragment";
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void showPdfDialog(@NonNull AppCompatActivity activity,
                                     @NonNull byte[] pdfByteArray,
                                     @Nullable String[] titleParts)
    {
        // Shortest byte-array form: annotation rendering off, dialog cancelable, default layout
        // and ids, and no handlers.
        showPdfDialog(activity,
                        pdfByteArray,
                        false,
                        true,
                        titleParts);
    }

    public static void showPdfDialog(@NonNull AppCompatActivity activity,
                                     @NonNull byte[] pdfByteArray,
                                     boolean cancelable,
                                     @Nullable String[] titleParts)
    {
        // Keeps annotation rendering off and forwards the caller's cancelable flag; the next
        // overload down adds the default layout and view ids.
        showPdfDialog(activity,
                        pdfByteArray,
                        false,
                        cancelable,
                        titleParts);
    }

    public static void showPdfDialog(@NonNull AppCompatActivity activity,
                                     @NonNull byte[] pdfByteArray,
                                     boolean enableAnnotationRendering,
                                     boolean cancelable,
                                     @Nullable String[] titleParts)
    {
        // Supplies the standard ui_view_pdf_with_progress layout with its ui_pdf_view and
        // ui_progress_bar ids, and passes null handlers, so no caller callbacks run for this
        // dialog.
        showPdfDialog(activity,
                        pdfByteArray,
                        R.layout.ui_view_pdf_with_progress,
                        R.id.ui_pdf_view,
                        R.id.ui_progress_bar,
                        enableAnnotationRendering,
                        cancelable,
                        titleParts,
                        null);
    }

    public static void showPdfDialog(@NonNull final AppCompatActivity activity,
                                     @NonNull byte[] pdfByteArray,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resourceIdPdfView,
                                     @IdRes int resourceIdProgressBar,
                                     @Nullable HandlerSetter handlers)
    {
        // Custom-layout form with no title: annotations off, cancelable true. titleParts becomes
        // null one level further down.
        showPdfDialog(activity,
                        pdfByteArray,
                        resourceIdLayout,
                        resourceIdPdfView,
                        resourceIdProgressBar,
                        false,
                        true,
                        handlers);
    }

    public static void showPdfDialog(@NonNull final AppCompatActivity activity,
                                     @NonNull byte[] pdfByteArray,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resourceIdPdfView,
                                     @IdRes int resourceIdProgressBar,
                                     boolean enableAnnotationRendering,
                                     boolean cancelable,
                                     @Nullable HandlerSetter handlers)
    {
        // Passes a null title into the full byte-array method; showDialog decides how a null
        // titleParts is presented.
        showPdfDialog(activity,
                        pdfByteArray,
                        resourceIdLayout,
                        resourceIdPdfView,
                        resourceIdProgressBar,
                        enableAnnotationRendering,
                        cancelable,
                        null,
                        handlers);
    }

    public static void showPdfDialog(@NonNull final AppCompatActivity activity,
                                     @NonNull byte[] pdfByteArray,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resourceIdPdfView,
                                     @IdRes int resourceIdProgressBar,
                                     boolean enableAnnotationRendering,
                                     boolean cancelable,
                                     @Nullable String[] titleParts,
                                     @Nullable HandlerSetter handlers)
    {
        // The anonymous ViewSetter captures every argument, including the byte array. The PDF is
        // therefore built only when createContent is invoked, not at the moment this method
        // returns.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(@NonNull AppCompatDialogFragmentEx f) {
                // With a null parent, the root element's layout_* attributes are not applied when
                // inflating. getActivity is dereferenced directly, so the fragment must be
                // attached to an activity when createContent runs.
                View res = f.getActivity().getLayoutInflater().inflate(resourceIdLayout, null);
                // Both ids must exist in the inflated layout. If either is missing, findViewById
                // returns null and the next call on that view throws.
                PDFView pdfView = res.findViewById(resourceIdPdfView);
                ProgressBar progressBar = res.findViewById(resourceIdProgressBar);
                // The bar is shown before loading starts. Only the onLoad and onError listeners
                // set up in loadPdf hide it again.
                progressBar.setVisibility(View.VISIBLE);
                // fromBytes only wraps the array in a Configurator; loading begins when loadPdf
                // calls load at its end.
                loadPdf(pdfView, pdfView.fromBytes(pdfByteArray), progressBar, enableAnnotationRendering);
                return res;
            }

            @Override
            public void handler(@NonNull View dialogView, @NonNull DialogInterface dialog, @Nullable OnClickDialogListener clickListener)
            {
                // Each event callback forwards to the caller's HandlerSetter when one was given.
                // When handlers is null, as in every overload that does not take one, the callback
                // does nothing.
                if (handlers != null)
                    handlers.handler(dialogView, dialog, clickListener);
            }

            @Override
            public void onCancel(@NonNull DialogInterface dialog)
            {
                // A cancel reaches the caller only when handlers were supplied.
                if (handlers != null)
                    handlers.onCancel(dialog);
            }

            @Override
            public void onDismiss(@NonNull DialogInterface dialog)
            {
                // Forwards dismissal to the caller; with null handlers, dismissal has no
                // caller-side effect here.
                if (handlers != null)
                    handlers.onDismiss(dialog);
            }
        }, titleParts, cancelable);
    }

    /**
     * Uri counterpart of the shortest byte-array form; cancelable defaults to true.
     */
    public static void  showPdfDialog(@NonNull AppCompatActivity activity,
                                       @NonNull Uri uriPdf,
                                       @Nullable String[] titleParts)
    {
        showPdfDialog(activity, uriPdf, true, titleParts);
    }

    public static void  showPdfDialog(@NonNull AppCompatActivity activity,
                                       @NonNull Uri uriPdf,
                                       boolean cancelable,
                                       @Nullable String[] titleParts)
    {
        // Uses the default layout and ids with annotation rendering fixed to false. The Uri chain
        // has no default-layout overload that takes the annotation flag, unlike the byte-array
        // chain.
        showPdfDialog(activity,
                        uriPdf,
                        R.layout.ui_view_pdf_with_progress,
                        R.id.ui_pdf_view,
                        R.id.ui_progress_bar,
                        false,
                        cancelable,
                        titleParts,
                        null);
    }

    public static void showPdfDialog(@NonNull final AppCompatActivity activity,
                                      @NonNull Uri uriPdf,
                                      @LayoutRes int resourceIdLayout,
                                      @IdRes int resourceIdPdfView,
                                      @IdRes int resourceIdProgressBar,
                                      @Nullable HandlerSetter handlers)
    {
        // Custom-layout Uri form: annotations off, cancelable true.
        showPdfDialog(activity, uriPdf, resourceIdLayout, resourceIdPdfView, resourceIdProgressBar, false, true, handlers);
    }

    public static void showPdfDialog(@NonNull final AppCompatActivity activity,
                                      @NonNull Uri uriPdf,
                                      @LayoutRes int resourceIdLayout,
                                      @IdRes int resourceIdPdfView,
                                      @IdRes int resourceIdProgressBar,
                                      boolean enableAnnotationRendering,
                                      boolean cancelable,
                                      @Nullable HandlerSetter handlers)
    {
        // Sets the title to null before reaching the full Uri method.
        showPdfDialog(activity, uriPdf, resourceIdLayout, resourceIdPdfView, resourceIdProgressBar, enableAnnotationRendering, cancelable, null, handlers);
    }

    public static void showPdfDialog(@NonNull final AppCompatActivity activity,
                                      @NonNull Uri uriPdf,
                                      @LayoutRes int resourceIdLayout,
                                      @IdRes int resourceIdPdfView,
                                      @IdRes int resourceIdProgressBar,
                                      boolean enableAnnotationRendering,
                                      boolean cancelable,
                                      @Nullable String[] titleParts,
                                      @Nullable HandlerSetter handlers)
    {
        // Mirrors the full byte-array method; the only difference is the source handed to the
        // Configurator.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(@NonNull AppCompatDialogFragmentEx f)
            {
                // Same inflation rule as the byte-array version: a null parent, and the fragment
                // must be attached at this point.
                View res = f.getActivity().getLayoutInflater().inflate(resourceIdLayout, null);
                PDFView pdfView = res.findViewById(resourceIdPdfView);
                ProgressBar progressBar = res.findViewById(resourceIdProgressBar);
                progressBar.setVisibility(View.VISIBLE);
                // fromUri is called only when createContent runs, so the Uri must still be
                // readable then, not merely when showPdfDialog was called.
                loadPdf(pdfView, pdfView.fromUri(uriPdf), progressBar, enableAnnotationRendering);
                return res;
            }

            @Override
            public void handler(@NonNull View dialogView, @NonNull DialogInterface dialog, @Nullable OnClickDialogListener clickListener)
            {
                // Null-guarded forwarding, the same as in the byte-array method.
                if (handlers != null)
                    handlers.handler(dialogView, dialog, clickListener);
            }

            @Override
            public void onCancel(@NonNull DialogInterface dialog)
            {
                if (handlers != null)
                    handlers.onCancel(dialog);
            }

            @Override
            public void onDismiss(@NonNull DialogInterface dialog)
            {
                if (handlers != null)
                    handlers.onDismiss(dialog);
            }
        }, titleParts, cancelable);
    }

    // ДОПОЛНИТЕЛЬНО - С УКАЗАНИЕМ КЛАССА ФРАГМЕНТА

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull byte[] pdfByteArray,
                                                                  @Nullable String[] titleParts)
    {
        // The fragment-class forms repeat the same default chain but pass fragmentClass through to
        // showDialog; here annotations are off and cancelable is true.
        showPdfDialog(activity,
                        fragmentClass,
                        pdfByteArray,
                        false,
                        true,
                        titleParts);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull byte[] pdfByteArray,
                                                                  boolean cancelable,
                                                                  @Nullable String[] titleParts)
    {
        // Annotations off; the caller's cancelable flag is kept.
        showPdfDialog(activity,
                        fragmentClass,
                        pdfByteArray,
                        false,
                        cancelable,
                        titleParts);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull byte[] pdfByteArray,
                                                                  boolean enableAnnotationRendering,
                                                                  boolean cancelable,
                                                                  @Nullable String[] titleParts)
    {
        // Adds the default layout, PDF view id and progress bar id, and null handlers, while
        // keeping the chosen fragment class.
        showPdfDialog(activity,
                        fragmentClass,
                        pdfByteArray,
                        R.layout.ui_view_pdf_with_progress,
                        R.id.ui_pdf_view,
                        R.id.ui_progress_bar,
                        enableAnnotationRendering,
                        cancelable,
                        titleParts,
                        null);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull final AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull byte[] pdfByteArray,
                                                                  @LayoutRes int resourceIdLayout,
                                                                  @IdRes int resourceIdPdfView,
                                                                  @IdRes int resourceIdProgressBar,
                                                                  @Nullable HandlerSetter handlers)
    {
        // Custom layout with no title: annotations off, cancelable true.
        showPdfDialog(activity,
                        fragmentClass,
                        pdfByteArray,
                        resourceIdLayout,
                        resourceIdPdfView,
                        resourceIdProgressBar,
                        false,
                        true,
                        handlers);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull final AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull byte[] pdfByteArray,
                                                                  @LayoutRes int resourceIdLayout,
                                                                  @IdRes int resourceIdPdfView,
                                                                  @IdRes int resourceIdProgressBar,
                                                                  boolean enableAnnotationRendering,
                                                                  boolean cancelable,
                                                                  @Nullable HandlerSetter handlers)
    {
        // Sets the title to null before reaching the full fragment-class byte-array method.
        showPdfDialog(activity,
                        fragmentClass,
                        pdfByteArray,
                        resourceIdLayout,
                        resourceIdPdfView,
                        resourceIdProgressBar,
                        enableAnnotationRendering,
                        cancelable,
                        null,
                        handlers);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull final AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull byte[] pdfByteArray,
                                                                  @LayoutRes int resourceIdLayout,
                                                                  @IdRes int resourceIdPdfView,
                                                                  @IdRes int resourceIdProgressBar,
                                                                  boolean enableAnnotationRendering,
                                                                  boolean cancelable,
                                                                  @Nullable String[] titleParts,
                                                                  @Nullable HandlerSetter handlers)
    {
        // Builds the same content and forwards the same events as the plain byte-array method;
        // only the fragmentClass argument given to showDialog differs.
        showDialog(activity, fragmentClass, new ViewSetter() {
            @Override
            public View createContent(@NonNull AppCompatDialogFragmentEx f) {
                View res = f.getActivity().getLayoutInflater().inflate(resourceIdLayout, null);
                PDFView pdfView = res.findViewById(resourceIdPdfView);
                ProgressBar progressBar = res.findViewById(resourceIdProgressBar);
                progressBar.setVisibility(View.VISIBLE);
                // Loading starts from this byte array only once the chosen fragment class invokes
                // createContent.
                loadPdf(pdfView, pdfView.fromBytes(pdfByteArray), progressBar, enableAnnotationRendering);
                return res;
            }

            @Override
            public void handler(@NonNull View dialogView, @NonNull DialogInterface dialog, @Nullable OnClickDialogListener clickListener)
            {
                // Does nothing when the caller passed no HandlerSetter.
                if (handlers != null)
                    handlers.handler(dialogView, dialog, clickListener);
            }

            @Override
            public void onCancel(@NonNull DialogInterface dialog)
            {
                if (handlers != null)
                    handlers.onCancel(dialog);
            }

            @Override
            public void onDismiss(@NonNull DialogInterface dialog)
            {
                if (handlers != null)
                    handlers.onDismiss(dialog);
            }
        }, titleParts, cancelable);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull Uri uriPdf,
                                                                  @Nullable String[] titleParts)
    {
        // Uri form with a fragment class; cancelable defaults to true.
        showPdfDialog(activity, fragmentClass, uriPdf, true, titleParts);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull Uri uriPdf,
                                                                  boolean cancelable,
                                                                  @Nullable String[] titleParts)
    {
        // Default layout and ids, annotations off, no handlers.
        showPdfDialog(activity,
                        fragmentClass,
                        uriPdf,
                        R.layout.ui_view_pdf_with_progress,
                        R.id.ui_pdf_view,
                        R.id.ui_progress_bar,
                        false,
                        cancelable,
                        titleParts,
                        null);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull final AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull Uri uriPdf,
                                                                  @LayoutRes int resourceIdLayout,
                                                                  @IdRes int resourceIdPdfView,
                                                                  @IdRes int resourceIdProgressBar,
                                                                  @Nullable HandlerSetter handlers)
    {
        // Custom-layout form: annotations off, cancelable true, and a null title added one level
        // down.
        showPdfDialog(activity, fragmentClass, uriPdf, resourceIdLayout, resourceIdPdfView, resourceIdProgressBar, false, true, handlers);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull final AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull Uri uriPdf,
                                                                  @LayoutRes int resourceIdLayout,
                                                                  @IdRes int resourceIdPdfView,
                                                                  @IdRes int resourceIdProgressBar,
                                                                  boolean enableAnnotationRendering,
                                                                  boolean cancelable,
                                                                  @Nullable HandlerSetter handlers)
    {
        // Sets the title to null before reaching the full fragment-class Uri method.
        showPdfDialog(activity, fragmentClass, uriPdf, resourceIdLayout, resourceIdPdfView, resourceIdProgressBar, enableAnnotationRendering, cancelable, null, handlers);
    }

    public static<T extends AppCompatPdfDialogFragmentEx> void showPdfDialog(@NonNull final AppCompatActivity activity,
                                                                  @NonNull Class<T> fragmentClass,
                                                                  @NonNull Uri uriPdf,
                                                                  @LayoutRes int resourceIdLayout,
                                                                  @IdRes int resourceIdPdfView,
                                                                  @IdRes int resourceIdProgressBar,
                                                                  boolean enableAnnotationRendering,
                                                                  boolean cancelable,
                                                                  @Nullable String[] titleParts,
                                                                  @Nullable HandlerSetter handlers)
    {
        // The last full variant: Uri source plus an explicit fragment class.
        showDialog(activity, fragmentClass, new ViewSetter() {
            @Override
            public View createContent(@NonNull AppCompatDialogFragmentEx f)
            {
                View res = f.getActivity().getLayoutInflater().inflate(resourceIdLayout, null);
                PDFView pdfView = res.findViewById(resourceIdPdfView);
                ProgressBar progressBar = res.findViewById(resourceIdProgressBar);
                progressBar.setVisibility(View.VISIBLE);
                // As above, the Uri is read only when createContent runs for the chosen fragment
                // class.
                loadPdf(pdfView, pdfView.fromUri(uriPdf), progressBar, enableAnnotationRendering);
                return res;
            }

            @Override
            public void handler(@NonNull View dialogView, @NonNull DialogInterface dialog, @Nullable OnClickDialogListener clickListener)
            {
                if (handlers != null)
                    handlers.handler(dialogView, dialog, clickListener);
            }

            @Override
            public void onCancel(@NonNull DialogInterface dialog)
            {
                if (handlers != null)
                    handlers.onCancel(dialog);
            }

            @Override
            public void onDismiss(@NonNull DialogInterface dialog)
            {
                // Dismiss forwarding, ignored when handlers is null.
                if (handlers != null)
                    handlers.onDismiss(dialog);
            }
        }, titleParts, cancelable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static void loadPdf(@NonNull PDFView pdfView,
                                @NonNull PDFView.Configurator con,
                                @NonNull ProgressBar progressBar,
                                boolean enableAnnotationRendering)
    {
        // Vertical scrolling by swipe, double-tap zoom on, first page shown, no
        // password and no scroll handle. A password-protected PDF therefore reaches onError rather
        // than prompting.
        con.enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(enableAnnotationRendering)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .onRender((nbPages, pageWidth, pageHeight) -> {
                    // The three-argument listener is the initial-render callback. It logs the page
                    // count and page size, then fits the view.
                    VdgbLogger.d(TAG, "onInitiallyRendered pageWidth = "
                            + pageWidth + "; pageHeight = "
                            + pageHeight + "; nbPages = "
                            + nbPages);
                    // Fitting runs from the render callback, after the document has loaded and
                    // drawn once, so it applies to the pages that were actually loaded.
                    pdfView.fitToWidth();
                })
                .onError(t -> {
                    // Any load failure only logs and hides the bar; nothing here closes the
                    // dialog, so it stays open with an empty PDF view.
                    VdgbLogger.w(TAG, "onError: " + t.toString());
                    progressBar.setVisibility(View.GONE);
                })
                .onLoad(nbPages -> {
                    // A successful load hides the bar; nbPages is only written to the log.
                    VdgbLogger.d(TAG, "loadComplete nbPages = " + nbPages);
                    progressBar.setVisibility(View.GONE);
                });
        // load applies everything configured above, so every option and listener must be set on
        // con before this call.
        con.load();
    }
}
