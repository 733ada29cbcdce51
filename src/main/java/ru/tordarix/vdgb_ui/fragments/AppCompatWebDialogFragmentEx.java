/*
 * Shows either HTML markup or a page fetched from a URL, with an optional POST body, in a WebView
 * inside a dialog built by the base class's showDialog. The overloads fill in defaults and end in
 * one of two full methods, with or without an explicit fragment class. The defaults are:
 * JavaScript off, initial scale 100, the standard ui_view_web_view_with_progress layout, and no
 * title or handlers. Each full method's createContent inflates the layout, sets zoom and viewport
 * options, and installs clients that hide the progress bar at 100% and keep link navigation inside
 * the view. It then loads the content, and dialog events go to the optional HandlerSetter.
 */
package ru.tordarix.vdgb_ui.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ru.tordarix.vdgb_ui.R;

/**
 * Holds static helpers only. Unlike the PDF dialog, its fragmentClass overloads accept any
 * AppCompatDialogFragmentEx subclass.
 */
public class AppCompatWebDialogFragmentEx extends AppCompatDialogFragmentEx {
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     @Nullable String[] titleParts)
    {
        // Shortest form: the dialog is not cancelable, unlike the shortest PDF form. JavaScript
        // off and scale 100 are added one level down.
        showWebDialog(activity, htmlData, false, titleParts);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     boolean enableCancel,
                                     @Nullable String[] titleParts)
    {
        // The value 100 is passed to setInitialScale as a percentage, meaning 1:1 zoom. JavaScript
        // stays off.
        showWebDialog(activity, htmlData, false, 100, enableCancel, titleParts);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     boolean javaScriptEnabled,
                                     int initialScaleInPercent,
                                     boolean enableCancel,
                                     @Nullable String[] titleParts)
    {
        // Supplies the standard layout with its ui_web_view and ui_progress_bar ids.
        showWebDialog(activity,
                        htmlData,
                        R.layout.ui_view_web_view_with_progress,
                        R.id.ui_web_view,
                        R.id.ui_progress_bar,
                        javaScriptEnabled,
                        initialScaleInPercent,
                        enableCancel,
                        titleParts);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resouceIdWebView,
                                     @IdRes int resouceIdProgressBar,
                                     boolean enableCancel,
                                     @Nullable String[] titleParts)
    {
        // Custom-layout form with a title: JavaScript off and scale 100.
        showWebDialog(activity,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        false,
                        100,
                        enableCancel,
                        titleParts);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resouceIdWebView,
                                     @IdRes int resouceIdProgressBar,
                                     boolean javaScriptEnabled,
                                     int initialScaleInPercent,
                                     boolean enableCancel,
                                     @Nullable String[] titleParts)
    {
        // Every shorter overload ends in this call with isUrl false and postData null, so htmlData
        // is always treated as markup. Loading a URL requires calling the full method directly.
        // Handlers are null here.
        showWebDialog(activity,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        javaScriptEnabled,
                        initialScaleInPercent,
                        enableCancel,
                        titleParts,
                        null,
                        false,
                        null);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resouceIdWebView,
                                     @IdRes int resouceIdProgressBar,
                                     @Nullable HandlerSetter handlers)
    {
        // Handler form without a cancel flag: the dialog is made non-cancelable.
        showWebDialog(activity,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        false,
                        handlers);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resouceIdWebView,
                                     @IdRes int resouceIdProgressBar,
                                     boolean enableCancel,
                                     @Nullable HandlerSetter handlers)
    {
        // JavaScript off and scale 100; no title.
        showWebDialog(activity,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        false,
                        100,
                        enableCancel,
                        handlers);
    }

    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlData,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resouceIdWebView,
                                     @IdRes int resouceIdProgressBar,
                                     boolean javaScriptEnabled,
                                     int initialScaleInPercent,
                                     boolean enableCancel,
                                     @Nullable HandlerSetter handlers)
    {
        // Passes a null title, isUrl false and no post body, so the string is loaded as markup.
        showWebDialog(activity,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        javaScriptEnabled,
                        initialScaleInPercent,
                        enableCancel,
                        null,
                        handlers,
                        false,
                        null);
    }

    /**
     * isUrl decides what htmlDataOrUrl means: false loads it as markup, true treats it as an
     * address. postData is read only when isUrl is true.
     */
    public static void showWebDialog(@NonNull AppCompatActivity activity,
                                     @NonNull String htmlDataOrUrl,
                                     @LayoutRes int resourceIdLayout,
                                     @IdRes int resouceIdWebView,
                                     @IdRes int resouceIdProgressBar,
                                     boolean javaScriptEnabled,
                                     int initialScaleInPercent,
                                     boolean enableCancel,
                                     @Nullable String[] titleParts,
                                     @Nullable HandlerSetter handlers,
                                     boolean isUrl,
                                     @Nullable byte[] postData)
    {
        // The anonymous ViewSetter captures all arguments; nothing is inflated or loaded until
        // createContent is invoked.
        showDialog(activity, new ViewSetter() {
            @Override
            public View createContent(@NonNull AppCompatDialogFragmentEx f)
            {
                // The inflation root has a null parent, and getActivity is dereferenced directly,
                // so the fragment must be attached when this runs.
                View res = f.getActivity().getLayoutInflater().inflate(resourceIdLayout, null);
                // The layout must contain both ids; otherwise findViewById returns null and the
                // next call throws.
                WebView webView = res.findViewById(resouceIdWebView);
                ProgressBar progressBar = res.findViewById(resouceIdProgressBar);
                // The bar stays visible until the chrome client reports progress 100. Nothing else
                // in this method hides it.
                progressBar.setVisibility(View.VISIBLE);

                // All settings are applied before any load call, so the first page already uses
                // them.
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(javaScriptEnabled); //Enables JavaScript.
                // Enables pinch zoom and also shows the on-screen zoom buttons.
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setLoadWithOverviewMode(true); //Fit the desktop layout to the screen.
                // Wide viewport lays the page out at the width its viewport meta tag asks for.
                // Overview mode, enabled on the line above, then zooms out so that width fits.
                webSettings.setUseWideViewPort(true);
                // The value is a percentage: 100 starts at 1:1, while 50 would start at half size.
                webView.setInitialScale(initialScaleInPercent);


                WebChromeClient web = new WebChromeClient(){
                    public void onProgressChanged(WebView view, int progress){
                        // progress runs from 0 to 100, so > 99 is true only when a load completes.
                        // Once hidden, the bar is not shown again for later navigations, because
                        // nothing sets it back to VISIBLE.
                        if(progress > 99)
                            progressBar.setVisibility(View.GONE);
                    }
                };
                webView.setWebChromeClient(web);

                WebViewClient webViewClient = new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets this WebView load each clicked link itself instead
                        // of handing it to another app, so navigation stays inside the dialog.
                        return false;
                    }
                };
                // Both clients are installed before loading, so progress and link handling already
                // apply to the first load.
                webView.setWebViewClient(webViewClient);

                // The markup is loaded as UTF-8 text, so characters such as '#' or '%' in it need no
                // percent-encoding.
                if (!isUrl)//htmlDataOrUrl содержит htmlData
                    webView.loadDataWithBaseURL(null, htmlDataOrUrl, "text/html", "utf-8", null);
                else {//htmlDataOrUrl содержит url
                    // A null postData sends an ordinary GET through loadUrl; otherwise the bytes
                    // are sent as the body of a POST to the same address.
                    if (postData == null)
                        webView.loadUrl(htmlDataOrUrl);
                    else
                        webView.postUrl(htmlDataOrUrl, postData);
                }

                // The returned view is the inflated root, not the WebView itself.
                return res;
            }

            @Override
            public void handler(@NonNull View dialogView, @NonNull DialogInterface dialog, @Nullable OnClickDialogListener clickListener)
            {
                // Forwards to the caller's HandlerSetter only when one was given; null means no
                // caller-side handling.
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
                // Forwards dismissal; with null handlers it has no effect here.
                if (handlers != null)
                    handlers.onDismiss(dialog);
            }
        }, titleParts, enableCancel);
    }


    // ДОПОЛНИТЕЛЬНО - С УКАЗАНИЕМ КЛАССА ФРАГМЕНТА

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              @Nullable String[] titleParts)
    {
        // Fragment-class shortest form: not cancelable, the same default as the plain shortest
        // form.
        showWebDialog(activity, fragmentClass, htmlData, false, titleParts);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              boolean enableCancel,
                                                              @Nullable String[] titleParts)
    {
        // JavaScript off, scale 100, and the caller's cancel flag.
        showWebDialog(activity, fragmentClass, htmlData, false, 100, enableCancel, titleParts);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              boolean javaScriptEnabled,
                                                              int initialScaleInPercent,
                                                              boolean enableCancel,
                                                              @Nullable String[] titleParts)
    {
        // Adds the default layout and ids while keeping the chosen fragment class.
        showWebDialog(activity,
                        fragmentClass,
                        htmlData,
                        R.layout.ui_view_web_view_with_progress,
                        R.id.ui_web_view,
                        R.id.ui_progress_bar,
                        javaScriptEnabled,
                        initialScaleInPercent,
                        enableCancel,
                        titleParts);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              @LayoutRes int resourceIdLayout,
                                                              @IdRes int resouceIdWebView,
                                                              @IdRes int resouceIdProgressBar,
                                                              boolean enableCancel,
                                                              @Nullable String[] titleParts)
    {
        // Custom layout with a title: JavaScript off, scale 100.
        showWebDialog(activity,
                        fragmentClass,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        false,
                        100,
                        enableCancel,
                        titleParts);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              @LayoutRes int resourceIdLayout,
                                                              @IdRes int resouceIdWebView,
                                                              @IdRes int resouceIdProgressBar,
                                                              boolean javaScriptEnabled,
                                                              int initialScaleInPercent,
                                                              boolean enableCancel,
                                                              @Nullable String[] titleParts)
    {
        // Like the plain chain, this ends with isUrl false and no post body, so htmlData is loaded
        // as markup and handlers are null.
        showWebDialog(activity,
                        fragmentClass,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        javaScriptEnabled,
                        initialScaleInPercent,
                        enableCancel,
                        titleParts,
                        null,
                        false,
                        null);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              @LayoutRes int resourceIdLayout,
                                                              @IdRes int resouceIdWebView,
                                                              @IdRes int resouceIdProgressBar,
                                                              @Nullable HandlerSetter handlers)
    {
        // Handler form without a cancel flag: the dialog is not cancelable.
        showWebDialog(activity,
                        fragmentClass,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        false,
                        handlers);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              @LayoutRes int resourceIdLayout,
                                                              @IdRes int resouceIdWebView,
                                                              @IdRes int resouceIdProgressBar,
                                                              boolean enableCancel,
                                                              @Nullable HandlerSetter handlers)
    {
        // JavaScript off and scale 100; no title.
        showWebDialog(activity,
                        fragmentClass,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        false,
                        100,
                        enableCancel,
                        handlers);
    }

    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlData,
                                                              @LayoutRes int resourceIdLayout,
                                                              @IdRes int resouceIdWebView,
                                                              @IdRes int resouceIdProgressBar,
                                                              boolean javaScriptEnabled,
                                                              int initialScaleInPercent,
                                                              boolean enableCancel,
                                                              @Nullable HandlerSetter handlers)
    {
        // Passes a null title, isUrl false and null postData into the full fragment-class method.
        showWebDialog(activity,
                        fragmentClass,
                        htmlData,
                        resourceIdLayout,
                        resouceIdWebView,
                        resouceIdProgressBar,
                        javaScriptEnabled,
                        initialScaleInPercent,
                        enableCancel,
                        null,
                        handlers,
                        false,
                        null);
    }

    /**
     * Same contract as the plain full method: isUrl selects markup or address, and postData
     * matters only for addresses.
     */
    public static<T extends AppCompatDialogFragmentEx> void showWebDialog(@NonNull AppCompatActivity activity,
                                                              @NonNull Class<T> fragmentClass,
                                                              @NonNull String htmlDataOrUrl,
                                                              @LayoutRes int resourceIdLayout,
                                                              @IdRes int resouceIdWebView,
                                                              @IdRes int resouceIdProgressBar,
                                                              boolean javaScriptEnabled,
                                                              int initialScaleInPercent,
                                                              boolean enableCancel,
                                                              @Nullable String[] titleParts,
                                                              @Nullable HandlerSetter handlers,
                                                              boolean isUrl,
                                                              @Nullable byte[] postData)
    {
        // Content and event forwarding are identical to the plain full method; only the
        // fragmentClass argument given to showDialog differs.
        showDialog(activity, fragmentClass, new ViewSetter() {
            @Override
            public View createContent(@NonNull AppCompatDialogFragmentEx f)
            {
                View res = f.getActivity().getLayoutInflater().inflate(resourceIdLayout, null);
                WebView webView = res.findViewById(resouceIdWebView);
                ProgressBar progressBar = res.findViewById(resouceIdProgressBar);
                // Made visible before loading; only the chrome client below hides it.
                progressBar.setVisibility(View.VISIBLE);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(javaScriptEnabled); //Enables JavaScript.
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(true);
                webSettings.setLoadWithOverviewMode(true); //Fit the desktop layout to the screen.
                webSettings.setUseWideViewPort(true);
                // Scale is a percentage; the shorter overloads default it to 100.
                webView.setInitialScale(initialScaleInPercent);


                WebChromeClient web = new WebChromeClient(){
                    public void onProgressChanged(WebView view, int progress){
                        // Hides the bar only when progress reaches 100, so a load that never
                        // completes leaves it showing.
                        if(progress > 99)
                            progressBar.setVisibility(View.GONE);
                    }
                };
                webView.setWebChromeClient(web);

                WebViewClient webViewClient = new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // false keeps every link navigation inside this WebView.
                        return false;
                    }
                };
                webView.setWebViewClient(webViewClient);

                // With a null base URL the markup has no site origin, so relative links and
                // resource paths in it have nothing to resolve against.
                if (!isUrl)//htmlDataOrUrl содержит htmlData
                    webView.loadDataWithBaseURL(null, htmlDataOrUrl, "text/html", "utf-8", null);
                else {//htmlDataOrUrl содержит url
                    // A null postData loads the address with GET; otherwise the bytes are POSTed
                    // to it.
                    if (postData == null)
                        webView.loadUrl(htmlDataOrUrl);
                    else
                        webView.postUrl(htmlDataOrUrl, postData);
                }

                return res;
            }

            @Override
            public void handler(@NonNull View dialogView, @NonNull DialogInterface dialog, @Nullable OnClickDialogListener clickListener)
            {
                // Skipped when no HandlerSetter was given.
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
        }, titleParts, enableCancel);
    }
}
