/*
 * Custom View that draws a progress ring from a CircleViewModel: a full background circle, an arc
 * covering the model's percent, and count and title text fitted inside. setModel stores the model
 * and asks for a redraw. onDraw recomputes the radius and bounding rect from the canvas size and
 * the alignments, then draws stroke, percent arc and text in that order. Paints and rects are
 * created once in prepare and reused, with colors and widths reapplied from the model on each
 * draw. animatePercent moves mAnimationPercent from 0 to 1 so the arc grows.
 */
package ru.tordarix.vdgb_circleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View implements ValueAnimator.AnimatorUpdateListener {
  private CircleViewModel mModel;
  private Paint mCountPaint;
  private Paint mTitlePaint;
  private Paint mStrokePaint;
  private Paint mPercentPaint;
  private RectF mCircleRect;
  private Rect mTextRect;
  private Rect mTitleRect;
  private Rect mCountRect;
  private int mCircleRadius;
  /**
   * Fraction of the percent arc to draw; it stays 1 unless animatePercent runs, so without
   * animation the full arc is shown.
   */
  private float mAnimationPercent = 1;

  public CircleView(Context context) {
    super(context);

    prepare();
  }

  public CircleView(Context context, AttributeSet attrs) {
    super(context, attrs);

    prepare();
  }

  public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    prepare();
  }

  /**
   * Colors and stroke widths are left unset here because onDraw reapplies them from the model on
   * every frame.
   */
  private void prepare() {
    mCountPaint = new Paint();
    mCountPaint.setStyle(Paint.Style.FILL);
    mCountPaint.setAntiAlias(true);

    mTitlePaint = new Paint();
    mTitlePaint.setStyle(Paint.Style.FILL);
    mTitlePaint.setAntiAlias(true);

    mStrokePaint = new Paint();
    mStrokePaint.setStyle(Paint.Style.STROKE);
    mStrokePaint.setAntiAlias(true);

    mPercentPaint = new Paint();
    mPercentPaint.setStyle(Paint.Style.STROKE);
    mPercentPaint.setAntiAlias(true);

    mCircleRect = new RectF();
    mCircleRect.left = 0;
    mCircleRect.top = 0;

    mTitleRect = new Rect();
    mCountRect = new Rect();
    mTextRect = new Rect();
  }

  public void setModel(CircleViewModel model) {
    mModel = model;
    // Schedules onDraw, which picks up the new model's colors, sizes and texts.
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (mModel == null)
      return;

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Half the shorter side minus the line width: 300x200 with line width 10 gives 100 - 10 = 90,
    // leaving room for the stroke, which is centred on the rect edge.
    mCircleRadius = (width > height ? height : width) / 2 - mModel.getLineWidth();

    int left;
    int right;
    int top;
    int bottom;

    mCountPaint.setColor(mModel.getCountColor());
    mTitlePaint.setColor(mModel.getTitleColor());
    mStrokePaint.setColor(mModel.getStrokeColor());
    mStrokePaint.setStrokeWidth(mModel.getLineWidth());
    mPercentPaint.setColor(mModel.getPercentColor());
    mPercentPaint.setStrokeWidth(mModel.getLineWidth());

    // Other alignments use 0 for both margins, so the rect stretches to the full height.
    switch (mModel.getVerticalAlignment()) {
      // top and bottom are margins from each edge: TOP leaves one line width above, CENTER splits
      // the spare height evenly; height 200 with radius 90 gives 10 and 10, a rect from 10 to 190.
      case CircleViewModel.ALIGNMENT_TOP:
        top = mModel.getLineWidth();
        bottom = height - 2 * mCircleRadius - mModel.getLineWidth();
        break;
      case CircleViewModel.ALIGNMENT_BOTTOM:
        top = height - 2 * mCircleRadius - mModel.getLineWidth();
        bottom = mModel.getLineWidth();
        break;
      case CircleViewModel.ALIGNMENT_CENTER:
        top = (height - 2 * mCircleRadius) / 2;
        bottom = top;
        break;
      default:
        top = 0;
        bottom = 0;
        break;
    }
    // Other alignments stretch the rect to the full width.
    switch (mModel.getHorizontalAlignment()) {
      // CENTER with width 300 and radius 90 gives left = right = 60, a rect from 60 to 240; LEFT
      // and RIGHT mirror TOP and BOTTOM.
      case CircleViewModel.ALIGNMENT_CENTER:
        left = (width - 2 * mCircleRadius) / 2;
        right = left;
        break;
      case CircleViewModel.ALIGNMENT_LEFT:
        left = mModel.getLineWidth();
        right = width - 2 * mCircleRadius - mModel.getLineWidth();
        break;
      case CircleViewModel.ALIGNMENT_RIGHT:
        left = width - 2 * mCircleRadius - mModel.getLineWidth();
        right = mModel.getLineWidth();
        break;
      default:
        left = 0;
        right = 0;
        break;
    }

    // right and bottom are margins, so they are subtracted from the size to get the far edges.
    mCircleRect.left = left;
    mCircleRect.top = top;
    mCircleRect.right = width - right;
    mCircleRect.bottom = height - bottom;

    // Order matters: the percent arc paints over the full circle, and the text goes on top of
    // both.
    drawStroke(canvas);
    drawPercentLine(canvas);
    drawText(canvas);
  }

  private void drawStroke(Canvas canvas) {
    // A full 360-degree sweep starting at 270 degrees, which is 12 o'clock on Android; useCenter
    // false draws only the ring.
    canvas.drawArc(mCircleRect, 270, 360, false, mStrokePaint);
  }

  private void drawPercentLine(Canvas canvas) {
    // Sweep is the model's percent times 360, scaled by mAnimationPercent; halfway through an
    // animation the arc is half its final length.
    canvas.drawArc(mCircleRect, mModel.getStartAngle(), mAnimationPercent * (mModel.getPercent() * 360), false, mPercentPaint);
  }

  private void drawText(Canvas canvas) {
    // side of the square inscribed in the circle
    int textMaxHeight = (int)Math.sqrt((2 * mCircleRadius) * (2 * mCircleRadius) / 2);
    // With radius 90: sqrt(180 * 180 / 2) = sqrt(16200), about 127, minus line width 10 gives 117.
    textMaxHeight -= mModel.getLineWidth();
    // The int cast applies before the division: 180 - 117 = 63, and 63 / 2 = 31, so the text rect
    // is inset 31 px on each side, about 118 px square.
    int deltaRadius = (int)(mCircleRect.width() - textMaxHeight) / 2;

    mTextRect.left = (int)(mCircleRect.left + deltaRadius);
    mTextRect.top = (int)(mCircleRect.top + deltaRadius);
    mTextRect.right = (int)(mCircleRect.right - deltaRadius);
    mTextRect.bottom = (int)(mCircleRect.bottom - deltaRadius);

    mTitleRect.left = mTextRect.left;
    // The title gets the bottom 25% and the count the top 70%, leaving a 5% gap; with top 41 and
    // height 118 the title starts at 129 and the count ends at 123.
    mTitleRect.top = (int)(mTextRect.top + mTextRect.height() * 0.75f);
    mTitleRect.right = mTextRect.right;
    mTitleRect.bottom = mTextRect.bottom;

    mCountRect.left = mTextRect.left;
    mCountRect.top = mTextRect.top;
    mCountRect.right = mTextRect.right;
    mCountRect.bottom = (int)(mTextRect.top + mTextRect.height() * 0.7f);

    drawText(canvas, mCountRect, mModel.getCountText(), mCountPaint, mModel.getCountTextSize());
    drawText(canvas, mTitleRect, mModel.getTitleText(), mTitlePaint, mModel.getTitleTextSize());
  }

  private void drawText(Canvas canvas, Rect rect, String text, Paint paint, int textSize) {
    // Shrinks the size until the text fits rect, then measures the final bounds used for centring.
    paint.setTextSize(calculateTextSize(text, paint, rect, textSize));

    Rect textBounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), textBounds);

    int deltaHeight = (rect.height() - textBounds.height()) / 2;
    int deltaWidth = (rect.width() - textBounds.width()) / 2;

    // Align.CENTER makes x the rect's horizontal middle; y is the baseline, lifted above the
    // rect's bottom by the margin that centres the bounds' height.
    float x = rect.left + rect.width() / 2;
    float y = rect.bottom - deltaHeight;

    // Shrinks the passed rect to the text box; this changes mCountRect or mTitleRect, which are
    // rebuilt on every draw, so the shrinking does not build up.
    rect.left += deltaWidth;
    rect.top += deltaHeight;
    rect.right -= deltaWidth;
    rect.bottom -= deltaHeight;

    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, x, y, paint);
  }

  /**
   * Steps the size down by 1 from maxValue until the text bounds fit inside rect in both width and
   * height, or the size reaches 0.
   */
  private int calculateTextSize(String text, Paint paint, Rect rect, int maxValue) {
    int res;

    Rect boundingBox = new Rect();

    paint.setTextSize(maxValue);
    paint.getTextBounds(text, 0, text.length(), boundingBox);
    // A non-positive size ends the recursion even if nothing fits; each step is one call, so
    // starting at 40 and fitting at 32 takes 9 calls.
    if (maxValue <= 0 || (boundingBox.width() <= rect.width() && boundingBox.height() <= rect.height())) {
      res = maxValue;
    } else {
      res = calculateTextSize(text, paint, rect, maxValue - 1);
    }

    return res;
  }

  /**
   * Animates from 0 to 1 over duration milliseconds with this view as listener; the last frame
   * leaves mAnimationPercent at 1.
   */
  public void animatePercent(long duration) {
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    animator.addUpdateListener(this);
    animator.setDuration(duration);
    animator.start();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // For an ofFloat animator the animated value is a boxed Float; invalidate redraws the arc at
    // the new fraction.
    mAnimationPercent = (float) animation.getAnimatedValue();
    invalidate();
  }
}
