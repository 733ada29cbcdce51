package ru.tordarix.vdgb_ui.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;
import ru.tordarix.vdgb_ui.R;

/**
 * Вспомогательный класс для упрощения отображения различных диалоговых окон.
 */
@SuppressWarnings("WeakerAccess")
public class PdfDialogFragmentExSupportV4 extends DialogFragmentExSupportV4 {

    /**
     * Тег для логирования
     */
    private static final String TAG = PdfDialogFragmentEx.class.getSimpleName();

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param byteArrayBuf массив байтов pdf файла
     * @param buttons список кнопок
     */
    public static void showPdfDialog(FragmentActivity activity, byte[] byteArrayBuf, String[] buttons){
        // The short byte overload turns annotation rendering off and leaves the dialog cancelable.
        // This differs from the web dialog's short overload, which is not cancelable.
        showPdfDialog(activity, byteArrayBuf, false, true, buttons);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param byteArrayBuf массив байтов pdf файла
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     */
    public static void showPdfDialog(FragmentActivity activity, byte[] byteArrayBuf, boolean cancelable, String[] buttons){
        // Annotations stay off here. Only the cancel flag is taken from the caller.
        showPdfDialog(activity, byteArrayBuf, false, cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param byteArrayBuf массив байтов pdf файла
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     */
    public static void showPdfDialog(FragmentActivity activity, byte[] byteArrayBuf,
                                     boolean isAnnotationRendering, boolean cancelable,
                                     String[] buttons){
        // This fills in the library's standard layout with its PDF view and progress bar IDs.
        // Custom layouts must supply the same pair of widgets under their own IDs. No handlers are
        // attached, so button clicks, cancel and dismiss only do what the base dialog does.
        showPdfDialog(activity, byteArrayBuf, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar,
                isAnnotationRendering, cancelable, buttons, null);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param byteArrayBuf массив байтов pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showPdfDialog(FragmentActivity activity, byte[] byteArrayBuf,
                                     @LayoutRes int layoutContentRes, @IdRes int pdfViewId,
                                     @IdRes int progressBarId,
                                     HandlerSetter handlerSetter){
        // When a handler is given without flags, the defaults are annotations off and cancelable.
        showPdfDialog(activity, byteArrayBuf, layoutContentRes, pdfViewId, progressBarId,
                false, true, handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param byteArrayBuf массив байтов pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showPdfDialog(FragmentActivity activity, byte[] byteArrayBuf,
                                     @LayoutRes int layoutContentRes, @IdRes int pdfViewId,
                                     @IdRes int progressBarId,
                                     boolean isAnnotationRendering, boolean cancelable,
                                     HandlerSetter handlerSetter){
        // A null button list is passed on. What the dialog shows without buttons is decided by
        // showDialog.
        showPdfDialog(activity, byteArrayBuf, layoutContentRes, pdfViewId, progressBarId,
                isAnnotationRendering, cancelable, null, handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param byteArrayBuf массив байтов pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showPdfDialog(FragmentActivity activity, final byte[] byteArrayBuf,
                                     @LayoutRes final int layoutContentRes,
                                     @IdRes final int pdfViewId, @IdRes final int progressBarId,
                                     final boolean isAnnotationRendering,
                                     boolean cancelable,
                                     String[] buttons,
                                     final HandlerSetter handlerSetter){

            // The content view is built inside createContent, not here. So the widgets are
            // inflated from the dialog fragment's own activity each time the fragment asks for
            // content. The byte array is captured by the anonymous class and kept for the dialog's
            // lifetime.
            showDialog(activity, new ViewSetter() {
                @Override
                public View createContent(DialogFragmentExSupportV4 dialogFragmentEx) {
                    // This uses the fragment's activity, not the activity passed to the show
                    // method. So the content is built for whatever activity currently hosts the
                    // fragment.
                    LayoutInflater layoutInflater = dialogFragmentEx.getActivity()
                            .getLayoutInflater();

                    // The view is inflated without a parent. The dialog attaches it later, so
                    // layout parameters on the layout's root element are not applied.
                    View content = layoutInflater.inflate(layoutContentRes, null);

                    // The layout must contain both IDs. There is no null check, so a missing PDF
                    // view or progress bar fails with an exception when content is created.
                    PDFView pdfView = content.findViewById(pdfViewId);
                    ProgressBar progressBar = content.findViewById(progressBarId);
                    // The progress bar is shown before loading starts. Only the onLoad and onError
                    // callbacks in loadPdf hide it again.
                    progressBar.setVisibility(View.VISIBLE);

                    // The document is read from the captured byte array. Nothing is rendered until
                    // loadPdf calls load on the configurator.
                    PDFView.Configurator configurator = pdfView.fromBytes(byteArrayBuf);

                    loadPdf(pdfView, configurator, progressBar, isAnnotationRendering);

                    return content;
                }

                // A null handlerSetter is allowed. Every callback below checks for it and then
                // does nothing.
                @Override
                public void handler(View content, DialogInterface dialog,
                                    OnClickDialogListener onClickDialogListener) {
                    if (handlerSetter != null)
                        handlerSetter.handler(content, dialog, onClickDialogListener);
                }

                // This fires only when the dialog is cancelled, for example by back or an outside
                // touch if cancelable allows it. onDismiss still follows.
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (handlerSetter != null)
                        handlerSetter.onCancel(dialog);
                }

                // This runs on every close, whether by button, cancel or code.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (handlerSetter != null) handlerSetter.onDismiss(dialog);
                }
            },
                    buttons,
                    cancelable);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param uri uri pdf файла
     * @param buttons список кнопок
     */
    public static void showPdfDialog(FragmentActivity activity, Uri uri, String[] buttons){
        // The URI variant also defaults to annotations off. With this overload the dialog is
        // always cancelable.
        showPdfDialog(activity, uri, true, buttons);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param uri uri pdf файла
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     */
    public static void showPdfDialog(FragmentActivity activity, final Uri uri,
                                     boolean cancelable, String[] buttons){
        // This uses the standard layout and IDs, with no handler, so only the buttons act.
        showPdfDialog(activity, uri, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, false, cancelable, buttons, null);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param uri uri pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showPdfDialog(FragmentActivity activity, Uri uri,
                                     @LayoutRes int layoutContentRes, @IdRes int pdfViewId,
                                     @IdRes int progressBarId,
                                     final HandlerSetter handlerSetter){
        // Defaults here are annotations off and cancelable, with the caller's layout and widget
        // IDs.
        showPdfDialog(activity, uri, layoutContentRes, pdfViewId, progressBarId, false, true ,
                handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param uri uri pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showPdfDialog(FragmentActivity activity, Uri uri,
                                     @LayoutRes int layoutContentRes, @IdRes int pdfViewId,
                                     @IdRes int progressBarId, boolean isAnnotationRendering,
                                     boolean cancelable,
                                     final HandlerSetter handlerSetter){
        // No button list is passed. The handlerSetter is the only way to react to the dialog.
        showPdfDialog(activity, uri, layoutContentRes, pdfViewId, progressBarId,
                isAnnotationRendering, cancelable, null, handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param uri uri pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showPdfDialog(FragmentActivity activity,
                                     final Uri uri, @LayoutRes final int layoutContentRes,
                                     @IdRes final int pdfViewId, @IdRes final int progressBarId,
                                     final boolean isAnnotationRendering, boolean cancelable,
                                     String[] buttons, final HandlerSetter handlerSetter){

        // This is the same content construction as the byte-array variant. The only difference is
        // that the document is opened from the URI.
        showDialog(activity, new ViewSetter() {
                    @Override
                    public View createContent(DialogFragmentExSupportV4 dialogFragmentEx) {
                        LayoutInflater layoutInflater = dialogFragmentEx.getActivity()
                                .getLayoutInflater();

                        // The view is inflated without a parent, so the root element's layout
                        // parameters are not applied.
                        View content = layoutInflater.inflate(layoutContentRes, null);

                        // Both IDs must exist in the inflated layout. A missing view causes an
                        // exception on the next line.
                        PDFView pdfView = content.findViewById(pdfViewId);
                        ProgressBar progressBar = content.findViewById(progressBarId);
                        // The progress bar stays visible until the load succeeds or fails in
                        // loadPdf.
                        progressBar.setVisibility(View.VISIBLE);

                        // The URI is resolved by the PDF library when load is called, not at this
                        // point.
                        PDFView.Configurator configurator = pdfView.fromUri(uri);

                        loadPdf(pdfView, configurator, progressBar, isAnnotationRendering);

                        return content;
                    }

                    // Button clicks are forwarded only when a handlerSetter was given.
                    @Override
                    public void handler(View content, DialogInterface dialog,
                                        OnClickDialogListener onClickDialogListener) {
                        if (handlerSetter != null)
                            handlerSetter.handler(content, dialog, onClickDialogListener);
                    }

                    // Cancel is forwarded only when a handlerSetter was given.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (handlerSetter != null)
                            handlerSetter.onCancel(dialog);
                    }

                    // Dismiss is forwarded only when a handlerSetter was given.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (handlerSetter != null)
                            handlerSetter.onDismiss(dialog);
                    }
                },
                buttons,
                cancelable);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param byteArrayBuf массив байтов pdf файла
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(
            FragmentActivity activity, Class<T> cls, byte[] byteArrayBuf, String[] buttons){
        // This is the typed variant. The dialog is created as an instance of cls. The defaults
        // match the untyped byte overload: annotations off and cancelable.
        showPdfDialog(activity, cls, byteArrayBuf, false, true, buttons);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param byteArrayBuf массив байтов pdf файла
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(
            FragmentActivity activity, Class<T> cls, byte[] byteArrayBuf,
            boolean cancelable, String[] buttons){
        // Only cancelable comes from the caller. Annotations stay off.
        showPdfDialog(activity, cls, byteArrayBuf, false, cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param byteArrayBuf массив байтов pdf файла
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(
            FragmentActivity activity,  Class<T> cls, byte[] byteArrayBuf,
            boolean isAnnotationRendering, boolean cancelable, String[] buttons){
        // This uses the standard layout and IDs with no handler, the same as the untyped form, but
        // the dialog is created from cls.
        showPdfDialog(activity, cls, byteArrayBuf, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, isAnnotationRendering, cancelable,
                buttons, null);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param byteArrayBuf массив байтов pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                                     Class<T> cls, byte[] byteArrayBuf,
                                     @LayoutRes int layoutContentRes, @IdRes int pdfViewId,
                                     @IdRes int progressBarId,
                                     HandlerSetter handlerSetter){
        // Defaults here are annotations off and cancelable.
        showPdfDialog(activity, cls, byteArrayBuf, layoutContentRes, pdfViewId, progressBarId,
                       false, true, handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param byteArrayBuf массив байтов pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                                     Class<T> cls, byte[] byteArrayBuf,
                                     @LayoutRes int layoutContentRes, @IdRes int pdfViewId,
                                     @IdRes int progressBarId,
                                     boolean isAnnotationRendering, boolean cancelable,
                                     HandlerSetter handlerSetter){
        // The button list is null. Reactions come only through handlerSetter.
        showPdfDialog(activity, cls, byteArrayBuf, layoutContentRes, pdfViewId, progressBarId,
                isAnnotationRendering, cancelable, null, handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param byteArrayBuf массив байтов pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                                     Class<T> cls, final byte[] byteArrayBuf,
                                     @LayoutRes final int layoutContentRes,
                                     @IdRes final int pdfViewId, @IdRes final int progressBarId,
                                     final boolean isAnnotationRendering, boolean cancelable,
                                     String[] buttons, final HandlerSetter handlerSetter){

        // showDialog receives cls, so the dialog fragment is an instance of the given subclass.
        // The content is built the same way as in the untyped byte variant.
        showDialog(activity, cls, new ViewSetter() {
                    @Override
                    public View createContent(DialogFragmentExSupportV4 dialogFragmentEx) {
                        // This uses the hosting fragment's activity, not the activity argument.
                        LayoutInflater layoutInflater = dialogFragmentEx.getActivity()
                                .getLayoutInflater();

                        // The view is inflated without a parent, so root layout parameters are not
                        // applied.
                        View content = layoutInflater.inflate(layoutContentRes, null);

                        // Both IDs are required. There is no null check.
                        PDFView pdfView = content.findViewById(pdfViewId);
                        ProgressBar progressBar = content.findViewById(progressBarId);
                        // The progress bar is hidden again only by loadPdf's onLoad and onError
                        // callbacks.
                        progressBar.setVisibility(View.VISIBLE);

                        // The document comes from the captured byte array.
                        PDFView.Configurator configurator = pdfView.fromBytes(byteArrayBuf);

                        loadPdf(pdfView, configurator, progressBar, isAnnotationRendering);

                        return content;
                    }

                    // Forwarding is skipped when handlerSetter is null.
                    @Override
                    public void handler(View content, DialogInterface dialog,
                                        OnClickDialogListener onClickDialogListener) {
                        if (handlerSetter != null)
                            handlerSetter.handler(content, dialog, onClickDialogListener);
                    }

                    // Forwarding is skipped when handlerSetter is null.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (handlerSetter != null)
                            handlerSetter.onCancel(dialog);
                    }

                    // Forwarding is skipped when handlerSetter is null.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (handlerSetter != null) handlerSetter.onDismiss(dialog);
                    }
                },
                buttons,
                cancelable);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param uri uri pdf файла
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                                           Class<T> cls, Uri uri, String[] buttons){
        // In the typed URI variant, annotations are off and the dialog is cancelable.
        showPdfDialog(activity, cls, uri, true, buttons);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param uri uri pdf файла
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                                     Class<T> cls, final Uri uri, boolean cancelable,
                                     String[] buttons){
        // This uses the standard layout and IDs with no handler.
        showPdfDialog(activity, cls, uri, R.layout.ui_view_pdf_with_progress,
                R.id.ui_pdf_view, R.id.ui_progress_bar, false, cancelable, buttons, null);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param uri uri pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                                     Class<T> cls, Uri uri,
                                     @LayoutRes int layoutContentRes,
                                     @IdRes int pdfViewId, @IdRes int progressBarId,
                                     final HandlerSetter handlerSetter){
        // Defaults here are annotations off and cancelable.
        showPdfDialog(activity, cls, uri, layoutContentRes, pdfViewId, progressBarId, false, true,
                       handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param uri uri pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(FragmentActivity activity,
                       Class<T> cls, Uri uri, @LayoutRes int layoutContentRes,
                       @IdRes int pdfViewId, @IdRes int progressBarId,
                       boolean isAnnotationRendering, boolean cancelable,
                       final HandlerSetter handlerSetter){
        // No buttons are passed. Use handlerSetter to react to the dialog.
        showPdfDialog(activity, cls, uri, layoutContentRes, pdfViewId, progressBarId,
                      isAnnotationRendering, cancelable, null, handlerSetter);
    }

    /**
     * Отобразить предпросмотр pdf документа
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param uri uri pdf файла
     * @param layoutContentRes id ресурса макета содержимого
     * @param pdfViewId id PDF-виджета
     * @param progressBarId id виджета прогресса загрузки
     * @param isAnnotationRendering отображать примечания
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends PdfDialogFragmentExSupportV4> void showPdfDialog(
            FragmentActivity activity, Class<T> cls,
                     final Uri uri, @LayoutRes final int layoutContentRes,
                     @IdRes final int pdfViewId, @IdRes final int progressBarId,
                     final boolean isAnnotationRendering, boolean cancelable,
                     String[] buttons, final HandlerSetter handlerSetter){

        // The dialog is created from cls. The content is built like the untyped URI variant.
        showDialog(activity, cls, new ViewSetter() {
                    @Override
                    public View createContent(DialogFragmentExSupportV4 dialogFragmentEx) {
                        // This uses the hosting fragment's activity.
                        LayoutInflater layoutInflater = dialogFragmentEx.getActivity()
                                .getLayoutInflater();

                        // The view is inflated without a parent, so root layout parameters are not
                        // applied.
                        View content = layoutInflater.inflate(layoutContentRes, null);

                        // Both IDs must be present in the layout.
                        PDFView pdfView = content.findViewById(pdfViewId);
                        ProgressBar progressBar = content.findViewById(progressBarId);
                        // The progress bar stays visible until onLoad or onError in loadPdf.
                        progressBar.setVisibility(View.VISIBLE);

                        // The URI is opened by the PDF library at load time.
                        PDFView.Configurator configurator = pdfView.fromUri(uri);

                        loadPdf(pdfView, configurator, progressBar, isAnnotationRendering);

                        return content;
                    }

                    // Forwarding is skipped when handlerSetter is null.
                    @Override
                    public void handler(View content, DialogInterface dialog,
                                        OnClickDialogListener onClickDialogListener) {
                        if (handlerSetter != null)
                            handlerSetter.handler(content, dialog, onClickDialogListener);
                    }

                    // Forwarding is skipped when handlerSetter is null.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (handlerSetter != null)
                            handlerSetter.onCancel(dialog);
                    }

                    // Forwarding is skipped when handlerSetter is null.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (handlerSetter != null)
                            handlerSetter.onDismiss(dialog);
                    }
                },
                buttons,
                cancelable);
    }

    /**
     * Загрузить pdf файл
     * @param pdfView pdf-виджет
     * @param configurator конфигуратор
     * @param progressBar виджет загрузки
     * @param isAnnotationRendering отображать примечания
     */
    private static void loadPdf(final PDFView pdfView, PDFView.Configurator configurator,
                                final ProgressBar progressBar, boolean isAnnotationRendering){

        // All options must be set before load is called at the end. Settings applied after load
        // would miss this load. Swipe is on and the document scrolls vertically. Double-tap zoom
        // is on. It opens at the first page (index 0), with no page gap and no scroll handle. No
        // password is supplied.
        configurator
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(isAnnotationRendering)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .onRender((nbPages, pageWidth, pageHeight) -> {
                    // After the first render, the log records the page count and the page size
                    // that was reported.
                    VdgbLogger.d(TAG, "onInitiallyRendered pageWidth = " + pageWidth +
                            "; pageHeight = " + pageHeight + "; nbPages = " + nbPages);

                        // Each render callback fits the page to the view width, so the document
                        // starts at full width whatever its page size.
                        pdfView.fitToWidth();
                })
                .onError(t -> {
                    // A load failure is only logged and the progress bar is hidden. The dialog
                    // stays open with an empty PDF view.
                    VdgbLogger.w(TAG, "onError: " + t.toString());
                    progressBar.setVisibility(View.GONE);
                })
                .onLoad(nbPages -> {
                    VdgbLogger.d(TAG, "loadComplete nbPages = " + nbPages);
                    // When loading completes, the progress bar is hidden. Together with onError,
                    // this means the bar goes away on either outcome.
                    progressBar.setVisibility(View.GONE);
                });

        // Loading starts here, after every option and callback has been attached.
        configurator.load();
    }
}
