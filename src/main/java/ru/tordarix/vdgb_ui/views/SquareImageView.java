/*
 * Image view that forces a square size after the normal measurement. It uses the measured width
 * for both sides, or the measured height when the width is 0. For example, 120×80 becomes 120×120,
 * 0×80 becomes 80×80, and 0×0 is left unchanged.
 */
package ru.tordarix.vdgb_ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, so the square is taken from its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();

        if (width > 0) {
            setMeasuredDimension(width, width);
        }
        else {
            int height = getMeasuredHeight();
            if (height > 0) {
                setMeasuredDimension(height, height);
            }
        }


    }
}
