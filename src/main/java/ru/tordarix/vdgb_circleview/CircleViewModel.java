/*
 * Holds the settings for drawing a circular indicator: title and count text, their colors and
 * sizes, the stroke and percent-arc colors, line width, start angle, fill fraction and two
 * alignment values. Every setter stores its argument without checks and returns the same instance,
 * so calls can be chained. Each getter returns the stored value, and every field has a default, so
 * a fresh model can be read without calling any setter.
 */
package ru.tordarix.vdgb_circleview;

import android.graphics.Color;

/**
 * The warning is suppressed because chained calls often ignore the instance a setter returns.
 */
@SuppressWarnings("UnusedReturnValue")
public class CircleViewModel {
    private String mTitleText = "title";
    private String mCountText = "9";
    /**
     * ARGB color string: alpha 0x30 (48 of 255) over white, so the default stroke is a faint,
     * mostly transparent white.
     */
    private int mStrokeColor = Color.parseColor("#30FFFFFF");
    private int mPercentColor = Color.GREEN;
    private int mTitleColor = Color.GREEN;
    private int mCountColor = Color.GREEN;
    /**
     * Fraction of the full circle, 0.4 by default; setPercent stores any float as given, so
     * keeping it within 0.0 to 1.0 is up to the caller.
     */
    private float mPercent = 0.4f;
    private int mTitleTextSize = 60;
    private int mCountTextSize = 150;
    private int mLineWidth = 8;
    private int mStartAngle = 270;
    /**
     * These defaults refer to constants declared below, which is legal because static final int
     * constants are compile-time constants.
     */
    private int mVerticalAlignment = ALIGNMENT_CENTER;
    private int mHorizontalAlignment = ALIGNMENT_CENTER;

    /**
     * Vertical and horizontal alignment use one shared set of ints: TOP and BOTTOM suit the
     * vertical setting, LEFT and RIGHT the horizontal one, and CENTER either. The setters accept
     * any int, including values outside 0 to 4.
     */
    public static final int ALIGNMENT_TOP = 0;
    public static final int ALIGNMENT_BOTTOM = 1;
    public static final int ALIGNMENT_CENTER = 2;
    public static final int ALIGNMENT_LEFT = 3;
    public static final int ALIGNMENT_RIGHT = 4;

    public CircleViewModel setTitleText(String text) {
        mTitleText = text;
        return this;
    }
    public CircleViewModel setCount(int count) {
        // The count is kept as text, so a negative count such as -3 is stored as "-3".
        mCountText = String.valueOf(count);
        return this;
    }
    public CircleViewModel setStrokeColor(int color) {
        mStrokeColor = color;
        return this;
    }
    public CircleViewModel setPercentColor(int color) {
        mPercentColor = color;
        return this;
    }
    public CircleViewModel setTitleColor(int color) {
        mTitleColor = color;
        return this;
    }
    public CircleViewModel setCountColor(int color) {
        mCountColor = color;
        return this;
    }
    /**
     * Set value to draw arc
     * @param percent - float from 0.0 till 1.0
     * @return self
     */
    public CircleViewModel setPercent(float percent) {
        mPercent = percent;
        return this;
    }
    public CircleViewModel setTitleTextSize(int size) {
        mTitleTextSize = size;
        return this;
    }
    public CircleViewModel setCountTextSize(int size) {
        mCountTextSize = size;
        return this;
    }

    /**
     * Only the count, percent and title colors change; the stroke color keeps its own value.
     */
    public CircleViewModel setColorToAll(int color) {
        mCountColor = color;
        mPercentColor = color;
        mTitleColor = color;
        return this;
    }

    public CircleViewModel setLineWidth(int width) {
        mLineWidth = width;
        return this;
    }

    public CircleViewModel setStartAngle(int degree) {
        mStartAngle = degree;
        return this;
    }

    public CircleViewModel setHorizontalAlignment(int value) {
        mHorizontalAlignment = value;
        return this;
    }

    public CircleViewModel setVerticalAlignment(int value) {
        mVerticalAlignment = value;
        return this;
    }

    public float getPercent() {
        return mPercent;
    }
    public int getCountColor() {
        return mCountColor;
    }
    public int getCountTextSize() {
        return mCountTextSize;
    }
    public int getPercentColor() {
        return mPercentColor;
    }
    public int getStrokeColor() {
        return mStrokeColor;
    }
    public int getTitleColor() {
        return mTitleColor;
    }
    public int getTitleTextSize() {
        return mTitleTextSize;
    }
    public String getCountText() {
        return mCountText;
    }
    public String getTitleText() {
        return mTitleText;
    }
    public int getLineWidth() {
        return mLineWidth;
    }
    public int getStartAngle() {
        return mStartAngle;
    }
    public int getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public int getHorizontalAlignment() {
        return mHorizontalAlignment;
    }
}
