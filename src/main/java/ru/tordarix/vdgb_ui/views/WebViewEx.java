/*
 * WebView that, while zoom is enabled, turns built-in zoom controls and zoom support on for each
 * touch event with two or more pointers, and off for single-pointer events. This lets pinches zoom
 * while one-finger gestures cannot. With zoom disabled, touches pass to WebView unchanged and the
 * settings keep whatever state they last had.
 */
package ru.tordarix.vdgb_ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewEx extends WebView {

    /**
     * True by default, so the toggling in onTouchEvent is active from construction.
     */
    private boolean mZoomEnabled = true;


    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Deprecated
    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    public void setZoomEnable(boolean zoomEnable) {
        mZoomEnabled = zoomEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!mZoomEnabled) return super.onTouchEvent(event);

        // The settings change before super handles the event, so the same event already sees the
        // new zoom state.
        if (event.getPointerCount() > 1) {
            WebSettings settings = getSettings();

            if (!settings.getBuiltInZoomControls()) {
                settings.setBuiltInZoomControls(true);
            }

            if (!settings.supportZoom()) {
                settings.setSupportZoom(true);
            }
        }
        else {
            // A single pointer switches both settings off again, which undoes the pinch case on
            // the next one-finger touch.
            WebSettings settings = getSettings();
            if (settings.getBuiltInZoomControls()) {
                settings.setBuiltInZoomControls(false);
            }

            if (settings.supportZoom()) {
                settings.setSupportZoom(false);
            }
        }




        return super.onTouchEvent(event);
    }

    @Override
    public boolean canGoBack() {
        // Adds no behaviour of its own; the result comes straight from WebView.
        return super.canGoBack();
    }
}
