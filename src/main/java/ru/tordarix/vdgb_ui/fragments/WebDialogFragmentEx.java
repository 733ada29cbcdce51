package ru.tordarix.vdgb_ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import ru.tordarix.vdgb_ui.R;

/**
 * Вспомогательный класс для упрощения отображения различных диалоговых окон.
 */
@SuppressWarnings("WeakerAccess")
public class WebDialogFragmentEx extends DialogFragmentEx {

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param buttons список кнопок
     */
    public static void showWebDialog(Activity activity, String html, String[] buttons){
        // Unlike the PDF dialog, the shortest web overload makes the dialog not cancelable.
        showWebDialog(activity, html, false, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     */
    public static void showWebDialog(Activity activity, String html,
                                     boolean cancelable,
                                     String[] buttons){
        // The defaults are JavaScript off and a scale of 100, meaning the page is shown at its
        // natural size.
        showWebDialog(activity, html, false, 100,
                      cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     */
    public static void showWebDialog(Activity activity, String html,
                                     boolean isJavaScriptEnabled, int scaleInPercent,
                                     boolean cancelable,
                                     String[] buttons){
        // This fills in the library's standard web layout with its WebView and progress bar IDs.
        showWebDialog(activity, html, R.layout.ui_view_web_view_with_progress,
                      R.id.ui_web_view, R.id.ui_progress_bar,
                      isJavaScriptEnabled, scaleInPercent,
                      cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     */
    public static void showWebDialog(Activity activity, String html,
                                     @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                     @IdRes int progressBarId, boolean cancelable,
                                     String[] buttons){
        // With a custom layout, the defaults are still JavaScript off and scale 100.
        showWebDialog(activity, html, layoutContentRes,
                      webViewId, progressBarId, false, 100, cancelable,
                      buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     */
    public static void showWebDialog(Activity activity, String html,
                                     @LayoutRes int layoutContentRes,  @IdRes int webViewId,
                                     @IdRes int progressBarId,
                                     boolean isJavaScriptEnabled,
                                     int scaleInPercent, boolean cancelable,
                                     String[] buttons){
        // No handler is passed, and isContentUrl is false with no POST data. So the string is
        // always loaded as inline HTML, never as a URL.
        showWebDialog(activity, html, layoutContentRes, webViewId, progressBarId,
                      isJavaScriptEnabled, scaleInPercent, cancelable, buttons,
                      null, false, null);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showWebDialog(Activity activity, String html,
                                     @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                     @IdRes int progressBarId,
                                     HandlerSetter handlerSetter){
        // This overload makes the dialog not cancelable, and JavaScript and scale use their
        // defaults.
        showWebDialog(activity, html, layoutContentRes, webViewId, progressBarId, false,
                      handlerSetter);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showWebDialog(Activity activity, String html,
                                     @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                     @IdRes int progressBarId,
                                     boolean cancelable, HandlerSetter handlerSetter){
        // JavaScript is off and the scale is 100 percent.
        showWebDialog(activity, html, layoutContentRes, webViewId, progressBarId, false, 100,
                        cancelable, handlerSetter);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     */
    public static void showWebDialog(Activity activity, String html,
                                     @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                     @IdRes int progressBarId,
                                     boolean isJavaScriptEnabled, int scaleInPercent,
                                     boolean cancelable, HandlerSetter handlerSetter){
        // There are no buttons, and the content is treated as HTML, not a URL.
        showWebDialog(activity, html, layoutContentRes, webViewId, progressBarId,
                    isJavaScriptEnabled, scaleInPercent,
                    cancelable, null, handlerSetter,
                    false, null);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param htmlOrUrl html или url
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param handlerSetter обработчики событий диалогового окна
     * @param isContentUrl является ли контент url'ом
     * @param postData данные, передаваемые методом POST
     */
    public static void showWebDialog(Activity activity, final String htmlOrUrl,
                                     @LayoutRes final int layoutContentRes,
                                     @IdRes final int webViewId, @IdRes final int progressBarId,
                                     final boolean isJavaScriptEnabled,
                                     final int scaleInPercent,
                                     boolean cancelable,
                                     String[] buttons, final HandlerSetter handlerSetter,
                                     final boolean isContentUrl, final byte[] postData){
        // The WebView and all its settings are built inside createContent, using the values
        // captured from the arguments.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx dialogFragmentEx) {
                // This uses the hosting fragment's activity, not the activity argument.
                LayoutInflater layoutInflater = dialogFragmentEx.getActivity()
                        .getLayoutInflater();

                // The view is inflated without a parent. Despite its name, pdfView holds the
                // WebView, and webViewId must point to one.
                View content = layoutInflater.inflate(layoutContentRes, null);
                WebView pdfView = content.findViewById(webViewId);
                // Both IDs are required. A missing view throws when the settings are applied
                // below.
                final ProgressBar progressBar = content.findViewById(progressBarId);
                // The progress bar is shown until the page reports full progress.
                progressBar.setVisibility(View.VISIBLE);

                WebSettings settings = pdfView.getSettings();
                settings.setJavaScriptEnabled(isJavaScriptEnabled);
                // Zoom controls are shown. Overview mode together with a wide viewport lets wide
                // pages fit the dialog.
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);

                // This is a percentage. For example, 150 starts at 1.5x and 100 starts unscaled.
                pdfView.setInitialScale(scaleInPercent);
                pdfView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        // The bar is hidden only at 100 percent. No error callback hides it.
                        if (newProgress > 99){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to another app.
                pdfView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });

                // When isContentUrl is false, postData is ignored and the string is rendered as
                // HTML in UTF-8.
                if (!isContentUrl) {
                    pdfView.loadDataWithBaseURL(null, htmlOrUrl, "text/html", "utf-8", null);
                } else if (postData == null) {
                    // A URL without a POST body is fetched with GET.
                    pdfView.loadUrl(htmlOrUrl);
                } else {
                    // A URL with a POST body is sent as a POST request with that body.
                    pdfView.postUrl(htmlOrUrl, postData);
                }

                return content;
            }

            // A null handlerSetter means buttons only do what the base dialog does.
            @Override
            public void handler(View content, DialogInterface dialog,
                                         OnClickDialogListener onClickDialogListener) {
                if (handlerSetter != null)
                    handlerSetter.handler(content, dialog, onClickDialogListener);
            }

            // Cancel is forwarded only when a handlerSetter exists.
            @Override
            public void onCancel(DialogInterface dialog) {
                if (handlerSetter != null)
                    handlerSetter.onCancel(dialog);
            }

            // Dismiss is forwarded only when a handlerSetter exists.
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
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                                           Class<T> cls, String html, String[] buttons){
        // In the typed variant the dialog is created from cls, and it defaults to not cancelable.
        showWebDialog(activity, cls, html, false, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                     Class<T> cls, String html,
                     boolean cancelable, String[] buttons){
        // JavaScript is off and the scale is 100.
        showWebDialog(activity, cls, html, false, 100,
                      cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                                     Class<T> cls, String html,
                                     boolean isJavaScriptEnabled, int scaleInPercent,
                                     boolean cancelable,
                                     String[] buttons){
        // This uses the standard web layout and IDs.
        showWebDialog(activity, cls, html, R.layout.ui_view_web_view_with_progress,
                      R.id.ui_web_view, R.id.ui_progress_bar,
                      isJavaScriptEnabled, scaleInPercent,
                      cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                                       Class<T> cls, String html,
                                       @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                       @IdRes int progressBarId, boolean cancelable,
                                       String[] buttons){
        // With a custom layout, the defaults are still JavaScript off and scale 100.
        showWebDialog(activity, cls, html, layoutContentRes, webViewId, progressBarId, false,
                      100, cancelable, buttons);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                  Class<T> cls, String html, @LayoutRes int layoutContentRes,
                  @IdRes int webViewId, @IdRes int progressBarId, boolean isJavaScriptEnabled,
                  int scaleInPercent, boolean cancelable, String[] buttons){
        // No handler is passed, and the content is loaded as inline HTML.
        showWebDialog(activity, cls, html, layoutContentRes, webViewId, progressBarId, isJavaScriptEnabled,
                      scaleInPercent, cancelable, buttons, null, false, null);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                            Class<T> cls, String html, @LayoutRes int layoutContentRes,
                            @IdRes int webViewId, @IdRes int progressBarId,
                            HandlerSetter handlerSetter){
        // This overload makes the dialog not cancelable.
        showWebDialog(activity, cls, html, layoutContentRes, webViewId, progressBarId,false,
                      handlerSetter);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                                  Class<T> cls, String html,
                                  @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                  @IdRes int progressBarId,
                                  boolean cancelable, HandlerSetter handlerSetter){
        // JavaScript is off and the scale is 100.
        showWebDialog(activity, cls, html, layoutContentRes, webViewId, progressBarId, false, 100,
                cancelable, handlerSetter);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param html html
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param handlerSetter обработчики событий диалогового окна
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                                  Class<T> cls, String html,
                                  @LayoutRes int layoutContentRes, @IdRes int webViewId,
                                  @IdRes int progressBarId,
                                  boolean isJavaScriptEnabled, int scaleInPercent,
                                  boolean cancelable, HandlerSetter handlerSetter){
        // There are no buttons, and the content is HTML, not a URL.
        showWebDialog(activity, cls, html, layoutContentRes, webViewId, progressBarId,
                      isJavaScriptEnabled, scaleInPercent, cancelable, null, handlerSetter,
                      false, null);
    }

    /**
     * Отобразить предпросмотр html страницы
     * @param activity активити, где отображать
     * @param cls класс диалогового окна
     * @param htmlOrUrl html или url
     * @param layoutContentRes id ресурса макета содержимого
     * @param webViewId id WebView
     * @param progressBarId id виджета прогресса загрузки
     * @param isJavaScriptEnabled включить JavaScript
     * @param scaleInPercent масштабирование в процентах (100% - исходное)
     * @param cancelable управление возможностью отмены диалогового окна
     * @param buttons список названий кнопок
     * @param handlerSetter обработчики событий диалогового окна
     * @param isContentUrl является ли контент url'ом
     * @param postData данные, передаваемые методом POST
     * @param <T> тип диалогового окна
     */
    public static <T extends DialogFragmentEx> void showWebDialog(Activity activity,
                                      Class<T> cls, final String htmlOrUrl,
                                      @LayoutRes final int layoutContentRes,
                                      @IdRes final int webViewId, @IdRes final int progressBarId,
                                      final boolean isJavaScriptEnabled,
                                      final int scaleInPercent,
                                      boolean cancelable,
                                      String[] buttons, final HandlerSetter handlerSetter,
                                      final boolean isContentUrl, final byte[] postData){
        // This is the same WebView setup as the untyped variant, except the dialog instance is
        // created from cls.
        showDialog(activity, cls,new ViewSetter() {
            @Override
            public View createContent(DialogFragmentEx dialogFragmentEx) {
                // This uses the hosting fragment's activity.
                LayoutInflater layoutInflater = dialogFragmentEx.getActivity()
                        .getLayoutInflater();

                // The view is inflated without a parent. The pdfView variable holds the WebView.
                View content = layoutInflater.inflate(layoutContentRes, null);
                WebView pdfView = content.findViewById(webViewId);
                // Both IDs must exist in the layout.
                final ProgressBar progressBar = content.findViewById(progressBarId);
                progressBar.setVisibility(View.VISIBLE);

                WebSettings settings = pdfView.getSettings();
                settings.setJavaScriptEnabled(isJavaScriptEnabled);
                // Zoom controls are shown, and wide pages are fitted by the overview and
                // wide-viewport settings.
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);

                // This is a percentage. For example, 50 starts at half size.
                pdfView.setInitialScale(scaleInPercent);
                pdfView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The bar is hidden only when progress reaches 100.
                        if (newProgress > 99 ){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                // Returning false keeps navigation inside this WebView.
                pdfView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });

                // When isContentUrl is false, postData is ignored and the string is rendered as
                // HTML.
                if (!isContentUrl) {
                    pdfView.loadDataWithBaseURL(null, htmlOrUrl, "text/html", "utf-8", null);
                }else if (postData == null) {
                    // A URL without a body is fetched with GET.
                    pdfView.loadUrl(htmlOrUrl);
                } else {
                    // A URL with a body is sent as a POST request.
                    pdfView.postUrl(htmlOrUrl, postData);
                }

                return content;
            }

            @Override
            public void handler(View content, DialogInterface dialog,
                                         OnClickDialogListener onClickDialogListener) {
                // Forwarding is skipped when handlerSetter is null.
                if (handlerSetter != null)
                    handlerSetter.handler(content, dialog, onClickDialogListener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Forwarding is skipped when handlerSetter is null.
                if (handlerSetter != null)
                    handlerSetter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwarding is skipped when handlerSetter is null.
                if (handlerSetter != null)
                    handlerSetter.onDismiss(dialog);
            }
        },
                buttons,
                cancelable);
    }
}
