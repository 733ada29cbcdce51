/*
 * Item decoration that paints a divider along the bottom edge of each visible RecyclerView child
 * in VERTICAL mode, or along its right edge in HORIZONTAL mode. The default drawable is the
 * theme's listDivider. A child whose String tag matches a key registered with setExtraDrawable
 * gets that drawable instead. Dividers are painted in onDraw inside each child's decorated bounds,
 * because no item offsets are reserved here, so they sit beneath the children's own drawing.
 */
package ru.tordarix.vdgb_ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import ru.tordarix.vdgb_baseobjects.StringExts;

public class DividerItemDecorationCustom extends RecyclerView.ItemDecoration{

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    public static final int VERTICAL = LinearLayout.VERTICAL;


    /**
     * Set in the constructor and by setOrientation. onDraw treats any value other than VERTICAL as
     * horizontal, but setOrientation accepts only the two constants.
     */
    private int mOrientation;

    private Drawable mDivider;

    /**
     * Per-tag dividers keyed by the child's view tag. Registering a tag again replaces its earlier
     * drawable.
     */
    private Map<String, Drawable> mExtraDividers = new HashMap<>();


    /**
     * Scratch rectangle reused for every child, so drawing allocates no new Rect.
     */
    private final android.graphics.Rect mBounds = new android.graphics.Rect();

    public DividerItemDecorationCustom(Context context, int orientation) {
        mOrientation = orientation;
        // Reads android.R.attr.listDivider from the context's theme. If the theme defines none,
        // mDivider is null until setDrawable supplies one.
        final TypedArray a = context.obtainStyledAttributes(new int[]{
                android.R.attr.listDivider
        });
        mDivider = a.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read.
        a.recycle();
        // Validates the orientation, so an invalid value makes the constructor throw
        // IllegalArgumentException.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        mDivider = drawable;
    }

    public void setExtraDrawable (@NonNull String tag, @NonNull Drawable drawable) {

        mExtraDividers.put(tag, drawable);
    }


    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With no layout manager there are no laid-out children to decorate.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(@NonNull Canvas canvas, @NonNull RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;

        // When the list clips to its padding, dividers are inset and clipped the same way so they
        // stay out of the padding. Otherwise they span the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // Only attached children are visited, so dividers follow what is currently laid out.
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);

            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Bounds include decorations and margins, and the rounded translationY keeps the
            // divider with a child that is animating. Example: a bounds bottom of 300 with
            // translationY 2.4 gives 302, and a 2 px divider then spans 300 to 302.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());

            // Tags must be null or a String; any other tag object makes this cast throw
            // ClassCastException.
            String tag = (String) child.getTag();

            // Tags rejected by StringExts.isNullOrEmpty, and tags with no registered drawable,
            // fall back to the default divider.
            if (!StringExts.isNullOrEmpty(tag) && mExtraDividers.containsKey(tag)) {
                Drawable drawable = mExtraDividers.get(tag);

                // The divider sits inside the child's bottom edge, ending at bottom and as tall as
                // the drawable's intrinsic height.
                final int top = bottom - drawable.getIntrinsicHeight();
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
            else {
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        // Undoes the clip set above.
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(@NonNull Canvas canvas, @NonNull RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;

        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null) return;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            layoutManager.getDecoratedBoundsWithMargins(child, mBounds);
            // Mirrors the vertical case along X. For example, right 500 with translationX -3 gives
            // 497, and a 1 px wide divider is drawn from 496 to 497.
            final int right = mBounds.right + Math.round(child.getTranslationX());

            // Same tag rule as in drawVertical.
            String tag = (String) child.getTag();

            if (!StringExts.isNullOrEmpty(tag) && mExtraDividers.containsKey(tag)) {
                Drawable drawable = mExtraDividers.get(tag);
                final int left = right - drawable.getIntrinsicWidth();
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
            else {
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
        }
        canvas.restore();
    }

}
