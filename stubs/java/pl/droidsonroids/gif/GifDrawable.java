/*
 * Stand-in for android-gif-drawable's GifDrawable: the real one decodes frames with Android-only
 * native code. This one shows the first frame (decoded by the platform) and keeps the playback
 * state that GifImageView's callers set: speed, loop count, position and whether it runs.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private float mSpeed = 1f;
    private int mLoopCount;
    private int mPosition;
    private boolean mRunning = true;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public void setSpeed(float factor) {
        // Any factor is kept; the real one rejects zero, negative or NaN.
        mSpeed = factor;
    }

    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
    }

    public void stop() {
        mRunning = false;
    }

    public void reset() {
        mPosition = 0;
        mRunning = true;
    }

    public void seekTo(int position) {
        mPosition = position;
    }

    public boolean isRunning() {
        return mRunning;
    }
}
