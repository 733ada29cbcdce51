/*
 * Builds SpannableString values that add underline, text colour, background colour or click
 * handling to all or part of a text, and keeps a small colour palette in static state. Most styles
 * come as a pair: a short overload covers the whole text by passing 0 and the length to a ranged
 * overload that does the work. Overloads taking a String wrap it in a new SpannableString, while
 * those taking a SpannableString add spans to the caller's object and return that same object.
 * Theme attributes become colour ints through getColor, and the palette must be set with
 * setRainbowColors before getRainbowColors or getRainbowColorWithPosition return anything.
 */
package ru.tordarix.vdgb_baseobjects;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

public class ResourceUtils {

    /**
     * Resolves a theme attribute to the colour int it holds. A null context gives 0, which as a
     * colour is fully transparent. A fresh TypedValue also holds 0 in data, so an attribute the
     * theme does not define gives 0 as well.
     */
    @ColorInt
    public static int getColor(Context context, @AttrRes int resId){
        if (context == null) return 0;

        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so an attribute that points at a colour resource leaves
        // the final colour in data rather than the resource id.
        context.getTheme().resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Underlines the whole text. The length is cast to short, so text longer than 32767 chars
     * wraps to a negative end and setSpan throws.
     */
    public static SpannableString getLinkedString(@NonNull String string){
        return getLinkedString(string, (short)0, (short)string.length());
    }

    /**
     * In every ranged overload here, indexFrom is inclusive and indexTo is exclusive. setSpan
     * throws IndexOutOfBoundsException when indexTo is below indexFrom or past the end of the
     * text.
     */
    public static SpannableString getLinkedString(@NonNull String string, short indexFrom, short indexTo){
        SpannableString mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpannableString;
    }

    /**
     * Underlines the whole text and colours it with whatever the current theme gives colorAttr,
     * through the ranged overload below.
     */
    public static SpannableString getLinkedString(@NonNull Context context,@NonNull String string, @AttrRes int colorAttr){
        return getLinkedString(context, string, colorAttr, 0, string.length());
    }

    /**
     * getColor resolves the colour once, here, so a later theme change does not alter text already
     * returned.
     */
    public static SpannableString getLinkedString(@NonNull Context context, @NonNull String string, @AttrRes int colorAttr, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The flags only matter once the spans are copied into editable text. There the INCLUSIVE
        // colour grows over text typed at either edge of the range, while the EXCLUSIVE underline
        // does not.
        mSpannableString.setSpan(new ForegroundColorSpan(getColor(context, colorAttr)), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Whole-text form of the next overload, taking a ready colour int instead of a theme
     * attribute.
     */
    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color){
        return getLinkedString(string, color, 0, string.length());
    }

    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan(color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Whole-text form of the next overload. The two colour ints come foreground first, then
     * background.
     */
    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, @ColorInt int backColor){
        return getLinkedString(string, color, backColor, 0, string.length());
    }

    /**
     * The foreground is INCLUSIVE_INCLUSIVE but the background is EXCLUSIVE_EXCLUSIVE, so in
     * editable text, characters typed at the range's edges take the text colour but not the
     * background.
     */
    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, @ColorInt int backColor, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan(color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mSpannableString.setSpan(new BackgroundColorSpan(backColor), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpannableString;
    }

    /**
     * Makes the whole text clickable and underlined. The short cast limits the text to 32767
     * chars, as in the plain underline overload.
     */
    public static SpannableString getLinkedString(@NonNull String string, @NonNull final View.OnClickListener listener){
        return getLinkedString(string, (short)0, (short)string.length(), listener);
    }

    /**
     * Wraps listener in an anonymous ClickableSpan that forwards the clicked View. A TextView only
     * passes clicks to a ClickableSpan when it has a movement method such as LinkMovementMethod.
     */
    public static SpannableString getLinkedString(@NonNull String string, short indexFrom, short indexTo, @NonNull final View.OnClickListener listener){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        // Each call creates a new ClickableSpan that holds listener, so the listener stays
        // reachable for as long as the returned text is kept.
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return mSpannableString;
    }

    /**
     * Whole-text form of the next overload. It uses int indexes, so the short length limit does
     * not apply.
     */
    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, @NonNull final View.OnClickListener listener){
        return getLinkedString(string, color, 0, string.length(), listener);
    }

    /**
     * Adds click handling, an underline and a foreground colour over the same range, in that
     * order.
     */
    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, int indexFrom, int indexTo,final @NonNull View.OnClickListener listener){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan (color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, @ColorInt int backColor, final @NonNull View.OnClickListener listener){
        return getLinkedString(string, color, backColor, 0, string.length(), listener);
    }

    /**
     * Same as the previous overload, with a BackgroundColorSpan added last. As in the
     * non-clickable variant, the background is EXCLUSIVE_EXCLUSIVE.
     */
    public static SpannableString getLinkedString(@NonNull String string, @ColorInt int color, @ColorInt int backColor, int indexFrom, int indexTo, final @NonNull View.OnClickListener listener){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan(color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mSpannableString.setSpan(new BackgroundColorSpan(backColor), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpannableString;
    }

    /**
     * Underlines a SpannableString the caller already holds. The passed object itself is changed
     * and returned, so any spans already on it stay and the new one is added alongside them.
     */
    public static SpannableString getLinkedString(@NonNull SpannableString mSpannableString){
        return getLinkedString(mSpannableString, 0, mSpannableString.length());
    }

    public static SpannableString getLinkedString(@NonNull SpannableString mSpannableString, int indexFrom, int indexTo){
        mSpannableString.setSpan(new UnderlineSpan(), indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }

    /**
     * Colours a plain String without an underline. The ranged overload below builds a new
     * SpannableString.
     */
    public static SpannableString getColoredString(@NonNull String string, @ColorInt int color){
        return getColoredString(string, color, 0, string.length());
    }

    public static SpannableString getColoredString(@NonNull String string, @ColorInt int color, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ForegroundColorSpan (color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Changes the passed SpannableString in place. Calling it twice leaves two
     * ForegroundColorSpans over the same range.
     */
    public static SpannableString getColoredString(@NonNull SpannableString mSpannableString, @ColorInt int color){
        return getColoredString(mSpannableString, color, 0, mSpannableString.length());
    }

    public static SpannableString getColoredString(@NonNull SpannableString mSpannableString, @ColorInt int color, int indexFrom, int indexTo){
        mSpannableString.setSpan(new ForegroundColorSpan (color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * The colour comes from the theme through getColor, so an attribute the theme does not define
     * gives colour 0 and makes the text transparent.
     */
    public static SpannableString getColoredString(@NonNull Context context, @NonNull String string, @AttrRes int colorAttr){
        return getColoredString(context, string, colorAttr, 0, string.length());
    }

    public static SpannableString getColoredString(@NonNull Context context, @NonNull String string, @AttrRes int colorAttr, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ForegroundColorSpan(getColor(context, colorAttr)), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    public static SpannableString getColoredString(@NonNull Context context, @NonNull SpannableString mSpannableString,  @AttrRes int colorAttr){
        return getColoredString(context, mSpannableString, colorAttr, 0, mSpannableString.length());
    }
    /**
     * Resolves colorAttr through getColor and adds the span to the caller's object in place.
     */
    public static SpannableString getColoredString(@NonNull Context context, @NonNull SpannableString mSpannableString,  @AttrRes int colorAttr, int indexFrom, int indexTo){
        mSpannableString.setSpan(new ForegroundColorSpan(getColor(context,colorAttr)), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Background counterparts of getColoredString. Unlike the backgrounds in getLinkedString,
     * these use INCLUSIVE_INCLUSIVE.
     */
    public static SpannableString getBackColoredString(@NonNull String string, @ColorInt int color){
        return getBackColoredString(string, color, 0, string.length());
    }

    public static SpannableString getBackColoredString(@NonNull String string, @ColorInt int color, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new BackgroundColorSpan(color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Adds the background to the caller's SpannableString in place, like the matching
     * getColoredString overload.
     */
    public static SpannableString getBackColoredString(@NonNull SpannableString mSpannableString, @ColorInt int color){
        return getBackColoredString(mSpannableString, color, 0, mSpannableString.length());
    }

    public static SpannableString getBackColoredString(@NonNull SpannableString mSpannableString, @ColorInt int color, int indexFrom, int indexTo){
        mSpannableString.setSpan(new BackgroundColorSpan(color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    public static SpannableString getBackColoredString(Context context, String string, @AttrRes int colorAttr){
        return getBackColoredString(context, string, colorAttr, 0, string.length());
    }

    public static SpannableString getBackColoredString(@NonNull Context context, @NonNull String string, @AttrRes int colorAttr, int indexFrom, int indexTo){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new BackgroundColorSpan(getColor(context, colorAttr)), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    public static SpannableString getBackColoredString(@NonNull Context context,@NonNull SpannableString mSpannableString,  @AttrRes int colorAttr){
        return getBackColoredString(context, mSpannableString, colorAttr, 0, mSpannableString.length());
    }
    /**
     * Resolves the theme attribute and adds the background span to the caller's object in place.
     */
    public static SpannableString getBackColoredString(@NonNull Context context,@NonNull SpannableString mSpannableString,  @AttrRes int colorAttr, int indexFrom, int indexTo){
        mSpannableString.setSpan(new BackgroundColorSpan(getColor(context,colorAttr)), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Makes the text clickable without any explicit style. ClickableSpan's default drawing still
     * underlines the range and tints it with the TextView's link colour. The short cast limits the
     * text to 32767 chars.
     */
    public static SpannableString getClickableString(@NonNull String string, @NonNull final View.OnClickListener listener){
        return getClickableString(string, (short)0, (short)string.length(), listener);
    }

    /**
     * Uses the same forwarding wrapper as getLinkedString but adds no UnderlineSpan.
     */
    public static SpannableString getClickableString(@NonNull String string, short indexFrom, short indexTo, final @NonNull View.OnClickListener listener){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return mSpannableString;
    }

    /**
     * Whole-text form of the next overload, which adds a foreground colour to the click handling.
     */
    public static SpannableString getClickableString(@NonNull String string, @ColorInt int color, final @NonNull View.OnClickListener listener){
        return getClickableString(string, color, 0, string.length(), listener);
    }

    public static SpannableString getClickableString(@NonNull String string, @ColorInt int color, int indexFrom, int indexTo,final @NonNull View.OnClickListener listener){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan (color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Whole-text form of the next overload, which adds both a foreground and a background colour.
     */
    public static SpannableString getClickableString(@NonNull String string, @ColorInt int color, @ColorInt int backColor, final @NonNull View.OnClickListener listener){
        return getClickableString(string, color, backColor, 0, string.length(), listener);
    }

    public static SpannableString getClickableString(@NonNull String string, @ColorInt int color, @ColorInt int backColor, int indexFrom, int indexTo, final @NonNull View.OnClickListener listener){
        SpannableString mSpannableString;

        mSpannableString = new SpannableString(string);
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new ForegroundColorSpan(color), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Here the background is INCLUSIVE_INCLUSIVE, unlike the EXCLUSIVE background in the
        // matching getLinkedString overload.
        mSpannableString.setSpan(new BackgroundColorSpan(backColor), indexFrom, indexTo, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return mSpannableString;
    }

    /**
     * Makes the caller's SpannableString clickable in place. It uses int indexes, so the short
     * length limit does not apply.
     */
    public static SpannableString getClickableString(@NonNull SpannableString mSpannableString, final @NonNull View.OnClickListener listener){
        return getClickableString(mSpannableString, 0, mSpannableString.length(), listener);
    }

    public static SpannableString getClickableString(@NonNull SpannableString mSpannableString, int indexFrom, int indexTo, final @NonNull View.OnClickListener listener){
        mSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        }, indexFrom, indexTo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }

    /**
     * Picks a palette colour by cycling through it: with five colours, position 12 gives index 12
     * % 5 = 2. Returns 0 when no palette is set. A negative position gives a negative remainder,
     * for example -1 % 5 = -1, and the array access then throws, so position must be zero or more.
     */
    public static int getRainbowColorWithPosition(Context context, int position){
        // The whole palette is resolved on every call, one resource lookup per colour, even though
        // only one entry is used.
        int[] rainbowColors = getRainbowColors(context);
        if (rainbowColors == null) return 0;

        return rainbowColors[position % rainbowColors.length];

    }

    /**
     * Colour resource ids shared by every caller in the process. Null until setRainbowColors runs.
     * It holds ids, not colour values; getRainbowColors turns them into colours.
     */
    private static  @ColorRes  int[] sColorResources;

    /**
     * Returns null, not an empty array, when no palette is set or the palette is empty. Otherwise
     * it returns a new array of colours in the same order as the ids, which the caller may change
     * freely.
     */
    public static int[] getRainbowColors(Context context){
        if (sColorResources == null || sColorResources.length == 0){
            return null;
        }

        int[] rainbowColors = new int[sColorResources.length];
        int index = 0;
        for (@ColorRes int colorSource : sColorResources){
            // This single-argument form of getColor resolves the id without a theme.
            rainbowColors[index++] = context.getResources().getColor(colorSource);
        }

        return rainbowColors;
    }

    /**
     * Replaces the palette for every later caller. The array is cloned, so changes the caller
     * makes to it afterwards have no effect. A null array throws NullPointerException, and an
     * empty one makes getRainbowColors return null.
     */
    public static void setRainbowColors(@ColorRes int[] colorSources){
        sColorResources = colorSources.clone();
    }
}
