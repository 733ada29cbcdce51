/*
 * Stand-in for barcodescanner's ZBarScannerView: the real view drives the camera device and
 * decodes frames with native zbar code, neither of which exists in the JVM host. It shows a dark
 * viewfinder and delivers a scan to its ResultHandler only when a test's or a run's own call to
 * scan() gives one, while the camera is started.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Paint mFramePaint = new Paint();
    private ResultHandler mResultHandler;
    private boolean mCameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(33, 33, 33));
        setWillNotDraw(false);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(6);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        // Only records the state; the real view opens the camera device here.
        mCameraStarted = true;
    }

    public void stopCamera() {
        mCameraStarted = false;
    }

    /**
     * A code read by the camera: handed to the result handler as the real view does after
     * decoding a frame. Returns false when the camera is stopped or no handler is set.
     */
    public boolean scan(String contents) {
        if (!mCameraStarted || mResultHandler == null) {
            return false;
        }
        Result result = new Result();
        result.setContents(contents);
        mResultHandler.handleResult(result);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, mFramePaint);
    }
}
