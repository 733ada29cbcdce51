/*
 * Shows a PDF, read from a byte array or a Uri, inside a DialogFragmentEx dialog with a progress
 * bar that stays visible until the document loads or fails. Each group of showPdfDialog overloads
 * fills in defaults and forwards to one full overload per source type, with or without a Class
 * argument; that full overload builds an anonymous ViewSetter. The setter's createContent inflates
 * the layout, finds the PDFView and ProgressBar by id and hands a configurator to loadPdf, while
 * its handler, onCancel and onDismiss forward to the optional HandlerSetter. Omitted values become
 * the bundled layout and ids, annotation rendering off, cancelable on, and null buttons or
 * handler.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.github.barteksc.pdfviewer.PDFView;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_ui.R;

/**
 * Диалог просмотра PDF документа из массива байт или Uri.
 */

public class PdfDialogFragmentEx extends DialogFragmentEx {
    private static final String TAG = "PdfDialogFragmentEx";

    /**
     * Trace: (activity, bytes, buttons) becomes (bytes, annotations false, cancelable true,
     * buttons), then the bundled layout with ui_pdf_view and ui_progress_bar and a null
     * HandlerSetter.
     */
    public static void showPdfDialog(
            Activity activity, byte[] pdfFile, String[] buttons) {
        showPdfDialog(activity, pdfFile, false, true, buttons);
    }

    /**
     * Annotation rendering stays off; only cancelable comes from the caller.
     */
    public static void showPdfDialog(
            Activity activity, byte[] pdfFile,
            boolean cancelable, String[] buttons) {
        showPdfDialog(activity, pdfFile, false, cancelable, buttons);
    }

    public static void showPdfDialog(
            Activity activity, byte[] pdfFile,
            boolean isAnnotationRendering,
            boolean cancelable, String[] buttons) {

        // The bundled layout must hold a PDFView with id ui_pdf_view and a ProgressBar with id
        // ui_progress_bar, because createContent looks both up by these ids.
        showPdfDialog(activity, pdfFile, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, isAnnotationRendering, cancelable, buttons, null);
    }

    /**
     * For a custom layout with a handler: annotation rendering false and cancelable true are
     * filled in here, and the next overload adds null buttons.
     */
    public static void showPdfDialog(
            Activity activity, byte[] pdfFile,
            @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
            @IdRes int progressBarId,
            HandlerSetter handlerSetter) {

        showPdfDialog(activity, pdfFile, viewPdfResourceId, pdfViewId, progressBarId,
                false, true, handlerSetter);
    }

    public static void showPdfDialog(
            Activity activity, byte[] pdfFile, @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
            @IdRes int progressBarId,
            boolean isAnnotationRendering, boolean isCanceledOnTouchOutside, HandlerSetter handlerSetter) {
        // Buttons are null on this path, so the HandlerSetter is the caller's only hook into the
        // dialog's events.
        showPdfDialog(activity, pdfFile, viewPdfResourceId, pdfViewId, progressBarId,
                isAnnotationRendering, isCanceledOnTouchOutside, null, handlerSetter);
    }

    /**
     * Every byte-array overload without a Class argument ends in this one.
     */
    public static void showPdfDialog(
            Activity activity, byte[] pdfFile, @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
            @IdRes int progressBarId,
            boolean isAnnotationRendering,
            boolean cancelable,
            String[] buttons,
            HandlerSetter handlerSetter) {

        // The setter captures pdfFile, the ids and the flags; the content view is built only when
        // createContent is called with the fragment.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx dialogFragmentEx) {
                // The activity comes from the fragment passed in, not the one given to
                // showPdfDialog, so inflation uses whichever activity the fragment is attached to
                // at that moment.
                final Activity activity = dialogFragmentEx.getActivity();
                // Inflating with a null parent means the root's layout parameters are not resolved
                // against a parent; the inflated view is returned as the dialog content.
                View view = activity.getLayoutInflater().inflate(viewPdfResourceId, null);
                PDFView pdfView = view.findViewById(pdfViewId);
                // Both ids must exist in the layout: a missing progress bar makes the next line
                // throw NullPointerException, and a missing PDFView fails at fromBytes.
                ProgressBar progressBar = view.findViewById(progressBarId);
                // Shown from the start; loadPdf hides it again in onLoad or onError.
                progressBar.setVisibility(View.VISIBLE);
                loadPdf(pdfView, pdfView.fromBytes(pdfFile), progressBar,
                        isAnnotationRendering);
                return view;
            }

            @Override
            public void handler(View view, DialogInterface dialogInterface,
                                OnClickDialogListener onClickDialogListener) {
                // Each callback is dropped when no HandlerSetter was given, which the shorter
                // overloads pass as null.
                if (handlerSetter != null)
                    handlerSetter.handler(view, dialogInterface, onClickDialogListener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onDismiss(dialog);
            }
        }, buttons, cancelable);
    }

    /**
     * Trace: (activity, uri, buttons) gets isCanceledOnTouchOutside true, then the bundled layout
     * and ids, annotation rendering false and a null handler.
     */
    public static void showPdfDialog(
            Activity activity, Uri pdfUri, String[] buttons) {
        showPdfDialog(activity, pdfUri, true, buttons);
    }

    public static void showPdfDialog(
            Activity activity, Uri pdfUri,
            boolean isCanceledOnTouchOutside,
            String[] buttons) {
        // This flag ends up as the last showDialog argument, the same slot the byte-array
        // overloads fill with cancelable.
        showPdfDialog(activity, pdfUri, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, false,
                isCanceledOnTouchOutside, buttons, null);
    }

    /**
     * Fills in annotation rendering false and outside-touch cancel true; the next overload adds
     * null buttons.
     */
    public static void showPdfDialog(
            Activity activity, Uri pdfUri,
            @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
            @IdRes int progressBarId,
            HandlerSetter handlerSetter) {
        showPdfDialog(activity, pdfUri, viewPdfResourceId, pdfViewId, progressBarId,
                false, true, handlerSetter);
    }

    public static void showPdfDialog(
            Activity activity, Uri pdfUri,
            @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
            @IdRes int progressBarId,
            boolean isAnnotationRendering,
            boolean isCanceledOnTouchOutside,
            HandlerSetter handlerSetter) {
        showPdfDialog(activity, pdfUri, viewPdfResourceId, pdfViewId, progressBarId,
                isAnnotationRendering, isCanceledOnTouchOutside, null, handlerSetter);
    }

    public static void showPdfDialog(
            Activity activity, Uri pdfUri,
            @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
            @IdRes int progressBarId,
            boolean isAnnotationRendering,
            boolean isCanceledOnTouchOutside,
            String[] buttons,
            HandlerSetter handlerSetter) {

        // Content matches the byte path except that the configurator comes from fromUri, so the
        // library reads the document itself from the Uri.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx dialogFragmentEx) {
                final Activity activity = dialogFragmentEx.getActivity();
                View view = activity.getLayoutInflater().inflate(viewPdfResourceId, null);
                PDFView pdfView = view.findViewById(pdfViewId);
                ProgressBar progressBar = view.findViewById(progressBarId);
                progressBar.setVisibility(View.VISIBLE);
                loadPdf(pdfView, pdfView.fromUri(pdfUri), progressBar,
                        isAnnotationRendering);
                return view;
            }

            @Override
            public void handler(View view, DialogInterface dialogInterface, OnClickDialogListener onClickDialogListener) {
                if (handlerSetter != null)
                    handlerSetter.handler(view, dialogInterface, onClickDialogListener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onDismiss(dialog);
            }
        }, buttons, isCanceledOnTouchOutside);
    }

    /**
     * The Class overloads repeat the defaults above and pass clazz along to the class-aware
     * showDialog; T is bounded to PdfDialogFragmentEx subclasses.
     */
    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     byte[] pdfFile, String[] buttons) {
        // Trace: annotation rendering false and cancelable true, then the bundled layout and ids
        // with a null handler.
        showPdfDialog(activity, clazz, pdfFile, false, true, buttons);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     byte[] pdfFile, boolean isCanceledOnTouchOutside,
                                                                     String[] buttons) {
        showPdfDialog(activity, clazz, pdfFile, false, isCanceledOnTouchOutside, buttons);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     byte[] pdfFile, boolean isAnnotationRendering,
                                                                     boolean isCanceledOnTouchOutside,
                                                                     String[] buttons) {
        // Buttons are kept and the handler is null, mirroring the byte path without a Class.
        showPdfDialog(activity, clazz, pdfFile, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, isAnnotationRendering,
                isCanceledOnTouchOutside, buttons, null);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     byte[] pdfFile, @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
                                                                     @IdRes int progressBarId,
                                                                     HandlerSetter handlerSetter) {
        // Adds annotation rendering false and cancelable true; the next overload supplies null
        // buttons.
        showPdfDialog(activity, clazz, pdfFile, viewPdfResourceId, pdfViewId, progressBarId, false, true, handlerSetter);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     byte[] pdfFile, @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
                                                                     @IdRes int progressBarId,
                                                                     boolean isAnnotationRendering,
                                                                     boolean isCanceledOnTouchOutside,
                                                                     HandlerSetter handlerSetter) {
        showPdfDialog(activity, clazz, pdfFile, viewPdfResourceId, pdfViewId, progressBarId,
                isAnnotationRendering, isCanceledOnTouchOutside, null, handlerSetter);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     byte[] pdfFile, @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
                                                                     @IdRes int progressBarId,
                                                                     boolean isAnnotationRendering,
                                                                     boolean cancelable,
                                                                     String[] buttons,
                                                                     HandlerSetter handlerSetter) {

        // clazz goes to showDialog ahead of the setter; the content is built exactly as on the
        // byte path without a Class.
        showDialog(activity, clazz, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx dialogFragmentEx) {
                final Activity activity = dialogFragmentEx.getActivity();
                View view = activity.getLayoutInflater().inflate(viewPdfResourceId, null);
                PDFView pdfView = view.findViewById(pdfViewId);
                ProgressBar progressBar = view.findViewById(progressBarId);
                progressBar.setVisibility(View.VISIBLE);
                loadPdf(pdfView, pdfView.fromBytes(pdfFile), progressBar,
                        isAnnotationRendering);
                return view;
            }

            @Override
            public void handler(View view, DialogInterface dialogInterface, OnClickDialogListener onClickDialogListener) {
                if (handlerSetter != null)
                    handlerSetter.handler(view, dialogInterface, onClickDialogListener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onDismiss(dialog);
            }
        }, buttons, cancelable);
    }

    /**
     * Trace: outside-touch cancel true, then the bundled layout and ids, annotation rendering
     * false, the given buttons and a null handler.
     */
    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     Uri pdfUri, String[] buttons) {
        showPdfDialog(activity, clazz, pdfUri, true, buttons);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     Uri pdfUri,
                                                                     boolean isCanceledOnTouchOutside,
                                                                     String[] buttons) {
        showPdfDialog(activity, clazz, pdfUri, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, false,
                isCanceledOnTouchOutside, buttons, null);
    }

    /**
     * Custom layout with a handler: annotation rendering false and outside-touch cancel true are
     * filled in, and the next overload passes null buttons.
     */
    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     Uri pdfUri,
                                                                     @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
                                                                     @IdRes int progressBarId,
                                                                     HandlerSetter handlerSetter) {
        showPdfDialog(activity, clazz, pdfUri, viewPdfResourceId, pdfViewId, progressBarId,
                false, true, handlerSetter);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     Uri pdfUri,
                                                                     @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
                                                                     @IdRes int progressBarId,
                                                                     boolean isAnnotationRendering,
                                                                     boolean isCanceledOnTouchOutside,
                                                                     HandlerSetter handlerSetter) {
        showPdfDialog(activity, clazz, pdfUri, viewPdfResourceId, pdfViewId, progressBarId,
                isAnnotationRendering, isCanceledOnTouchOutside, null, handlerSetter);
    }

    public static <T extends PdfDialogFragmentEx> void showPdfDialog(Activity activity, Class<T> clazz,
                                                                     Uri pdfUri,
                                                                     @LayoutRes int viewPdfResourceId, @IdRes int pdfViewId,
                                                                     @IdRes int progressBarId,
                                                                     boolean isAnnotationRendering,
                                                                     boolean isCanceledOnTouchOutside,
                                                                     String[] buttons,
                                                                     HandlerSetter handlerSetter) {

        // Every Uri overload with a Class ends here; the content loads through fromUri, and the
        // outside-touch flag is the last showDialog argument.
        showDialog(activity, clazz, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx dialogFragmentEx) {
                final Activity activity = dialogFragmentEx.getActivity();
                View view = activity.getLayoutInflater().inflate(viewPdfResourceId, null);
                PDFView pdfView = view.findViewById(pdfViewId);
                ProgressBar progressBar = view.findViewById(progressBarId);
                progressBar.setVisibility(View.VISIBLE);
                loadPdf(pdfView, pdfView.fromUri(pdfUri), progressBar,
                        isAnnotationRendering);
                return view;
            }

            @Override
            public void handler(View view, DialogInterface dialogInterface,
                                OnClickDialogListener onClickDialogListener) {
                if (handlerSetter != null)
                    handlerSetter.handler(view, dialogInterface, onClickDialogListener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onDismiss(dialog);
            }
        }, buttons, isCanceledOnTouchOutside);
    }

    /**
     * Shared viewer setup: vertical scroll by swipe, starting at page 0, no password or
     * scroll handle.
     */
    private static void loadPdf(PDFView pdfView, PDFView.Configurator configurator, ProgressBar progressBar,
                                boolean enableAnnotationRendering) {
        // The callbacks capture pdfView and progressBar, and both onLoad and onError hide the bar,
        // so it never keeps spinning after a finished or failed load.
        configurator.enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(enableAnnotationRendering)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0) // in dp
                .onRender((nbPages, pageWidth, pageHeight) -> {
                    VdgbLogger.d(TAG, "onInitiallyRendered pageWidth = " + pageWidth + "; pageHeight = " +
                            pageHeight + "; nbPages = " + nbPages);
                    // Runs once the first render reports page sizes, so the page is scaled to fill
                    // the dialog's width.
                    pdfView.fitToWidth(); // optionally pass page number
                })
                .onError(throwable -> {
                    // The error is only logged and the bar hidden; the dialog stays open with an
                    // empty viewer.
                    VdgbLogger.w(TAG, "onError: " + throwable.toString());
                    progressBar.setVisibility(View.GONE);
                })
                .onLoad(nbPages -> {
                    VdgbLogger.d(TAG, "loadComplete nbPages = " + nbPages);
                    progressBar.setVisibility(View.GONE);
                });
        // None of the settings above take effect until load() is called, which starts loading with
        // them.
        configurator.load();
    }
}
