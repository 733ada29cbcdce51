/*
 * Stand-in for android-gif-drawable's GifImageView: the real view decodes GIFs with Android-only
 * native code that cannot load in the JVM. An image resource whose file is a .gif is shown as a
 * GifDrawable (its first frame, decoded by the platform); any other resource as ImageView shows it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        TypedValue value = new TypedValue();
        if (resId != 0) {
            getResources().getValue(resId, value, true);
        }
        // Picks by file name, where the real view tries decoding as GIF.
        if (value.string != null && value.string.toString().endsWith(".gif")) {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } else {
            super.setImageResource(resId);
        }
    }
}
