/*
 * Static helpers that show a dialog holding a WebView and a progress bar, filled from either an
 * HTML string or a URL. Each shorter showWebDialog overload fills in defaults and forwards down a
 * chain that ends in one of two full overloads. One full overload calls showDialog without a
 * fragment class, and the other passes class_ on to showDialog. Both build an anonymous ViewSetter
 * whose createContent inflates the layout, configures the WebView and loads it, and whose handler,
 * onCancel and onDismiss forward to an optional HandlerSetter. The buttons array and isCancelable
 * go to showDialog untouched.
 */
package ru.tordarix.vdgb_ui.fragments;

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
import androidx.fragment.app.FragmentActivity;

import ru.tordarix.vdgb_ui.R;

/**
 * Declares no fields and adds only static factory methods on top of DialogFragmentExSupportV4.
 */
public class WebDialogFragmentExSupportV4 extends DialogFragmentExSupportV4 {

    // *********** Web dialog ***************

    public static void showWebDialog(FragmentActivity activity, final String contentInfo, String[] buttons){
        // Defaults isCancelable to false. Further down, the chain also supplies JavaScript off, a
        // 100 percent initial scale and the bundled ui_view_web_view_with_progress layout.
        showWebDialog(activity, contentInfo, false, buttons);
    }

    public static void showWebDialog(final FragmentActivity activity, final String contentInfo,
                                     final boolean isCancelable, String[] buttons){
        // Passes javaScriptEnabled false and scaleInPercent 100 before the layout defaults are
        // added.
        showWebDialog(activity, contentInfo, false, 100, isCancelable, buttons);
    }

    public static void showWebDialog(final FragmentActivity activity, final String contentInfo,
                                     boolean javaScriptEnabled, int scaleInPercent,
                                     boolean isCancelable, String[] buttons) {
        // Supplies the library's own layout and its ui_web_view and ui_progress_bar ids. A custom
        // layout can only be given through the overloads that take resource ids.
        showWebDialog(activity, contentInfo, R.layout.ui_view_web_view_with_progress,
                R.id.ui_web_view, R.id.ui_progress_bar,
                javaScriptEnabled, scaleInPercent, isCancelable, buttons);
    }

    public static void showWebDialog(
            final FragmentActivity activity, final String contentInfo,
            final @LayoutRes int resourceLayout, final @IdRes int webViewResource,
            final @IdRes int progressBarResource, boolean isCancelable, String[] buttons) {
        // With a custom layout, JavaScript stays off and the scale stays at 100 percent.
        showWebDialog(activity, contentInfo, resourceLayout, webViewResource, progressBarResource,
                false, 100, isCancelable, buttons);
    }

    public static void showWebDialog(
            final FragmentActivity activity, final String contentInfo,
            final @LayoutRes int resourceLayout, final @IdRes int webViewResource,
            final @IdRes int progressBarResource,
            final boolean javaScriptEnabled, final int scaleInPercent,
            boolean isCancelable, String[] buttons) {
        // Ends the buttons chain with no HandlerSetter, isContentUrl false and no post data. So
        // contentInfo is loaded as HTML markup, and the ViewSetter's handler, onCancel and
        // onDismiss do nothing.
        showWebDialog(activity, contentInfo, resourceLayout, webViewResource,
                progressBarResource, javaScriptEnabled, scaleInPercent,
                isCancelable, buttons, null,false,null);
    }


    // it is NOT complete handler if you pass buttons - you need to call HandlerSetter -> handler


    public static void showWebDialog(FragmentActivity activity, String contentInfo,
                                     @LayoutRes int resourceLayout, @IdRes int webViewResource,
                                     @IdRes int progressBarResource, HandlerSetter handlerSetter){
        // Defaults isCancelable to false for the HandlerSetter chain.
        showWebDialog(activity, contentInfo, resourceLayout, webViewResource, progressBarResource, false, handlerSetter);
    }

    public static void showWebDialog(FragmentActivity activity, String contentInfo,
                                     @LayoutRes int resourceLayout, @IdRes int webViewResource,
                                     @IdRes int progressBarResource, boolean isCancelable, HandlerSetter handlerSetter){

        // JavaScript is off and the scale is 100 percent, the same defaults as the buttons chain.
        showWebDialog(activity, contentInfo, resourceLayout, webViewResource, progressBarResource, false, 100, isCancelable, handlerSetter);
    }

    public static void showWebDialog(FragmentActivity activity, String contentInfo,
                                     @LayoutRes int resourceLayout, @IdRes int webViewResource,
                                     @IdRes int progressBarResource, boolean javaScriptEnabled,
                                     int scaleInPercent, boolean isCancelable, HandlerSetter handlerSetter) {

        // Passes null buttons with the caller's HandlerSetter. isContentUrl is false and there is
        // no post data, so here too contentInfo is treated as markup.
        showWebDialog(activity, contentInfo, resourceLayout, webViewResource, progressBarResource,
                javaScriptEnabled, scaleInPercent,
                isCancelable, null, handlerSetter, false,null);

    }


    /**
     * Full form where every default chosen by the shorter overloads arrives. Each shorter overload
     * passes isContentUrl false and postData null, so loading a URL or posting data needs a direct
     * call to this method. The parameters read by the anonymous ViewSetter are declared final so
     * it can capture them.
     */
    public static void showWebDialog(final FragmentActivity activity, final String contentInfo,
                                     final @LayoutRes int resourceLayout, final @IdRes int webViewResource,
                                     final @IdRes int progressBarResource,
                                     final boolean javaScriptEnabled, final int scaleInPercent,
                                     boolean isCancelable, String[] buttons, final HandlerSetter setter, final boolean isContentUrl,
                                     final byte[] postData) {

        // showDialog receives the ViewSetter together with buttons and isCancelable. The WebView
        // is built only inside createContent, not at this call.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentExSupportV4 dialogFragmentExSupportV4) {
                // The inflater comes from the fragment's activity, not from the activity argument.
                // Inflating with a null parent leaves the root unattached; the view is returned as
                // the dialog content.
                LayoutInflater inflater = dialogFragmentExSupportV4.getActivity().getLayoutInflater();
                View myView = inflater.inflate(resourceLayout, null);

                // resourceLayout must contain a WebView under webViewResource and a ProgressBar
                // under progressBarResource. Both are dereferenced below without a null check, so
                // both ids must be present in that layout.
                final WebView webView = myView.findViewById(webViewResource);
                final ProgressBar progressBar = myView.findViewById(progressBarResource);

                // The bar is shown before any load starts and is hidden only by the progress
                // callback below.
                progressBar.setVisibility(View.VISIBLE);

                WebSettings settings = webView.getSettings();
                // Only JavaScript follows the caller's flag; zoom controls, overview mode and the
                // wide viewport are always switched on.
                settings.setJavaScriptEnabled(javaScriptEnabled);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(true);
                settings.setLoadWithOverviewMode(true);
                // Overview mode together with a wide viewport lets a wide page open zoomed out to
                // fit the dialog's width.
                settings.setUseWideViewPort(true);

                // scaleInPercent is a percentage, so 100 means 100 percent and 50 means half size.
                // The shorter overloads always pass 100.
                webView.setInitialScale(scaleInPercent);

                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // WebView progress runs from 0 to 100, so this test passes only at 100.
                        // For example, 99 keeps the bar and 100 hides it. A load that never
                        // reports 100 leaves the bar visible.
                        if (progress > 99) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets this WebView load tapped links itself, so
                        // navigation stays inside the dialog rather than going to another app.
                        return false;
                    }
                });

                // isContentUrl decides how contentInfo is read: false treats it as an HTML
                // document, true as an address.
                if (!isContentUrl) {
                    // The markup is taken as plain text in UTF-8.
                    webView.loadDataWithBaseURL(null, contentInfo, "text/html", "utf-8", null);
                } else {
                    // For a URL, null postData means an ordinary GET through loadUrl. Any non-null
                    // array, even an empty one, is sent as the body of a POST through postUrl.
                    if (postData == null)
                        webView.loadUrl(contentInfo);
                    else
                        webView.postUrl(contentInfo, postData);
                }
                return myView;
            }

            @Override
            public void handler(View v, DialogInterface dialog, OnClickDialogListener listener) {
                // Click handling is left to the HandlerSetter. With a null setter, the handler
                // calls made through this ViewSetter do nothing.
                if (setter != null) setter.handler(v, dialog, listener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel and dismiss are forwarded in the same way and ignored when no setter was
                // given.
                if (setter != null) setter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (setter != null) setter.onDismiss(dialog);
            }
        }, buttons, isCancelable);
    }

    /**
     * The class_ overloads mirror the ones above step for step, with the same defaults. They
     * differ only in passing class_, bounded to subclasses of DialogFragmentExSupportV4, on to
     * showDialog.
     */
    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           final String contentInfo,
                                                                           String[] buttons){
        // Defaults isCancelable to false, as in the non-class chain.
        showWebDialog(activity, class_, contentInfo, false, buttons);
    }

    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           final String contentInfo,
                                                                           final boolean isCancelable,
                                                                           String[] buttons){
        // JavaScript off and 100 percent scale.
        showWebDialog(activity, class_, contentInfo, false, 100, isCancelable, buttons);
    }

    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           final String contentInfo,
                                                                           boolean javaScriptEnabled,
                                                                           int scaleInPercent,
                                                                           boolean isCancelable,
                                                                           String[] buttons) {
        // Bundled layout and its two view ids, as in the non-class chain.
        showWebDialog(activity, class_, contentInfo, R.layout.ui_view_web_view_with_progress,
                R.id.ui_web_view, R.id.ui_progress_bar,
                javaScriptEnabled, scaleInPercent, isCancelable, buttons);
    }

    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           final String contentInfo,
                                                                           final @LayoutRes int resourceLayout,
                                                                           final @IdRes int webViewResource,
                                                                           final @IdRes int progressBarResource,
                                                                           boolean isCancelable,
                                                                           String[] buttons) {
        // A custom layout keeps JavaScript off and the scale at 100 percent.
        showWebDialog(activity, class_, contentInfo, resourceLayout, webViewResource, progressBarResource,
                false, 100, isCancelable, buttons);
    }

    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           final String contentInfo,
                                                                           final @LayoutRes int resourceLayout,
                                                                           final @IdRes int webViewResource,
                                                                           final @IdRes int progressBarResource,
                                                                           final boolean javaScriptEnabled,
                                                                           final int scaleInPercent,
                                                                           boolean isCancelable,
                                                                           String[] buttons) {
        // No HandlerSetter, markup mode and no post data, so the ViewSetter's callbacks do
        // nothing.
        showWebDialog(activity, class_, contentInfo, resourceLayout, webViewResource, progressBarResource,
                javaScriptEnabled, scaleInPercent, isCancelable, buttons, null,false,null);
    }


    // it is NOT complete handler if you pass buttons - you need to call HandlerSetter -> handler


    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           String contentInfo,
                                                                           @LayoutRes int resourceLayout,
                                                                           @IdRes int webViewResource,
                                                                           @IdRes int progressBarResource,
                                                                           HandlerSetter handlerSetter){
        // Defaults isCancelable to false for the HandlerSetter chain with a class.
        showWebDialog(activity, class_, contentInfo, resourceLayout, webViewResource, progressBarResource, false, handlerSetter);
    }

    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           String contentInfo,
                                                                           @LayoutRes int resourceLayout,
                                                                           @IdRes int webViewResource,
                                                                           @IdRes int progressBarResource,
                                                                           boolean isCancelable,
                                                                           HandlerSetter handlerSetter){

        // JavaScript off and 100 percent scale.
        showWebDialog(activity, class_, contentInfo, resourceLayout, webViewResource, progressBarResource, false, 100, isCancelable, handlerSetter);
    }

    public static <T extends DialogFragmentExSupportV4> void showWebDialog(FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           String contentInfo,
                                                                           @LayoutRes int resourceLayout,
                                                                           @IdRes int webViewResource,
                                                                           @IdRes int progressBarResource,
                                                                           boolean javaScriptEnabled,
                                                                           int scaleInPercent,
                                                                           boolean isCancelable,
                                                                           HandlerSetter handlerSetter) {

        // Null buttons, the caller's setter, markup mode and no post data.
        showWebDialog(activity, class_, contentInfo, resourceLayout, webViewResource, progressBarResource,
                javaScriptEnabled, scaleInPercent,
                isCancelable, null, handlerSetter, false,null);

    }


    /**
     * Full form of the class_ chain. Its ViewSetter matches the non-class one, except that buttons
     * is also declared final here.
     */
    public static <T extends DialogFragmentExSupportV4> void showWebDialog(final FragmentActivity activity,
                                                                           Class<T> class_,
                                                                           final String contentInfo,
                                                                           final @LayoutRes int resourceLayout,
                                                                           final @IdRes int webViewResource,
                                                                           final @IdRes int progressBarResource,
                                                                           final boolean javaScriptEnabled,
                                                                           final int scaleInPercent,
                                                                           boolean isCancelable,
                                                                           final String[] buttons,
                                                                           final HandlerSetter setter,
                                                                           final boolean isContentUrl,
                                                                           final byte[] postData)  {

        // Same ViewSetter body as the non-class full form. A change to the WebView setup in one
        // must be repeated in the other to keep both paths alike.
        showDialog(activity, class_, new ViewSetter() {
            @Override
            public View createContent(DialogFragmentExSupportV4 dialogFragmentEx) {
                LayoutInflater inflater = dialogFragmentEx.getActivity().getLayoutInflater();
                View myView = inflater.inflate(resourceLayout, null);

                final WebView webView = myView.findViewById(webViewResource);
                final ProgressBar progressBar = myView.findViewById(progressBarResource);

                // As in the other path, the bar is hidden only once progress reaches 100.
                progressBar.setVisibility(View.VISIBLE);

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(javaScriptEnabled);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);

                webView.setInitialScale(scaleInPercent);

                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        if (progress > 99) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Keeps link navigation inside this WebView.
                        return false;
                    }
                });

                // No base or history URL is given, so relative links in the markup have nothing to
                // resolve against.
                if (!isContentUrl) {
                    webView.loadDataWithBaseURL(null, contentInfo, "text/html", "utf-8", null);
                } else {
                    if (postData == null)
                        webView.loadUrl(contentInfo);
                    else
                        webView.postUrl(contentInfo, postData);
                }

                return myView;
            }

            @Override
            public void handler(View v, DialogInterface dialog, OnClickDialogListener listener) {
                if (setter != null) setter.handler(v, dialog, listener);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (setter != null) setter.onCancel(dialog);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (setter != null) setter.onDismiss(dialog);
            }

        }, buttons, isCancelable);
    }
}
