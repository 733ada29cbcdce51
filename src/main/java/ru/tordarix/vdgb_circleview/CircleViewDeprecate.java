/*
 * SurfaceView variant of the same ring drawing: it renders the circle, percent arc and count and
 * title text onto a transparent surface rather than in onDraw. setModel stores the model and runs
 * prepare, which sets up the transparent surface, registers this view for surface callbacks and
 * builds paints from the model's current colors. Only after that can surfaceChanged draw. Each
 * surfaceChanged call computes the rect from the size passed in, locks the canvas, clears it,
 * draws and posts the frame; there is no percent animation here.
 */
package ru.tordarix.vdgb_circleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

public class CircleViewDeprecate extends SurfaceView implements SurfaceHolder.Callback {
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
   * Constructors do not call prepare, so no callback is registered and no paints exist until
   * setModel runs.
   */
  public CircleViewDeprecate(Context context) {
    super(context);
  }

  public CircleViewDeprecate(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircleViewDeprecate(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void prepare() {
    // A transparent surface placed on top of the window lets the area around the ring show what
    // lies beneath; the z-order change is skipped in the layout editor preview.
    getHolder().setFormat(PixelFormat.TRANSPARENT);
    if (!isInEditMode())
      setZOrderOnTop(true);
    // Registering here rather than in a constructor means surfaceChanged only arrives after a
    // model has been set.
    getHolder().addCallback(this);

    mCountPaint = new Paint();
    // Colors and line width are read from the model only here, so later changes to the model take
    // effect only through another setModel call.
    mCountPaint.setColor(mModel.getCountColor());
    mCountPaint.setStyle(Paint.Style.FILL);
    mCountPaint.setAntiAlias(true);

    mTitlePaint = new Paint();
    mTitlePaint.setColor(mModel.getTitleColor());
    mTitlePaint.setStyle(Paint.Style.FILL);
    mTitlePaint.setAntiAlias(true);

    mStrokePaint = new Paint();
    mStrokePaint.setStyle(Paint.Style.STROKE);
    mStrokePaint.setColor(mModel.getStrokeColor());
    mStrokePaint.setAntiAlias(true);
    mStrokePaint.setStrokeWidth(mModel.getLineWidth());

    mPercentPaint = new Paint();
    mPercentPaint.setStyle(Paint.Style.STROKE);
    mPercentPaint.setColor(mModel.getPercentColor());
    mPercentPaint.setAntiAlias(true);
    mPercentPaint.setStrokeWidth(mModel.getLineWidth());

    mCircleRect = new RectF();
    mCircleRect.left = 0;
    mCircleRect.top = 0;

    mTitleRect = new Rect();
    mCountRect = new Rect();
    mTextRect = new Rect();
  }

  public void setModel(CircleViewModel model) {
    mModel = model;
    // Unlike CircleView, no redraw is requested; drawing waits for the next surfaceChanged.
    prepare();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    VdgbLogger.d("SURFACE_TAG", "surface start change");

    if (mModel == null)
      return;

    // Same geometry as CircleView but taken from the surface size: 200x400 with line width 10
    // gives radius 90.
    mCircleRadius = (width > height ? height : width) / 2 - mModel.getLineWidth();

    int left;
    int right;
    int top;
    int bottom;

    // TOP with height 400 and radius 90 gives top 10 and bottom 400 - 180 - 10 = 210, so the rect
    // spans 10 to 190.
    switch (mModel.getVerticalAlignment()) {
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
    // CENTER with width 200 and radius 90 gives left = right = (200 - 180) / 2 = 10.
    switch (mModel.getHorizontalAlignment()) {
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

    mCircleRect.left = left;
    mCircleRect.top = top;
    mCircleRect.right = width - right;
    mCircleRect.bottom = height - bottom;

    // Passing null locks the whole surface; the frame appears only after the matching
    // unlockCanvasAndPost below.
    Canvas canvas =  holder.lockCanvas(null);
    // The locked canvas keeps the previous frame, so it is cleared first.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    drawBackground(canvas);
    // Drawn in layers: the ring, then the percent arc over it, then the text.
    drawStroke(canvas);
    drawPercentLine(canvas);
    drawText(canvas);

    // Posts the frame; it stays on screen until the next surfaceChanged draws again.
    holder.unlockCanvasAndPost(canvas);

    VdgbLogger.d("SURFACE_TAG", "surface changed");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  private void drawStroke(Canvas canvas) {
    canvas.drawArc(mCircleRect, 270, 360, false, mStrokePaint);
  }

  private void drawPercentLine(Canvas canvas) {
    // No animation factor here: the arc is always the model's percent times 360 degrees from the
    // start angle.
    canvas.drawArc(mCircleRect, mModel.getStartAngle(), mModel.getPercent() * 360, false, mPercentPaint);
  }

  private void drawText(Canvas canvas) {
    // side of the square inscribed in the circle
    int textMaxHeight = (int)Math.sqrt((2 * mCircleRadius) * (2 * mCircleRadius) / 2);
    // With radius 90: sqrt(16200) is about 127, minus line width 10 leaves 117, so the text rect
    // is inset (180 - 117) / 2 = 31 px.
    textMaxHeight -= mModel.getLineWidth();
    int deltaRadius = (int)(mCircleRect.width() - textMaxHeight) / 2;

    mTextRect.left = (int)(mCircleRect.left + deltaRadius);
    mTextRect.top = (int)(mCircleRect.top + deltaRadius);
    mTextRect.right = (int)(mCircleRect.right - deltaRadius);
    mTextRect.bottom = (int)(mCircleRect.bottom - deltaRadius);

    mTitleRect.left = mTextRect.left;
    // The title fills the bottom quarter of the text rect and the count the top 70%.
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
    // Fits the size first, then measures the final bounds used for centring.
    paint.setTextSize(calculateTextSize(text, paint, rect, textSize));

    Rect textBounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), textBounds);

    int deltaHeight = (rect.height() - textBounds.height()) / 2;
    int deltaWidth = (rect.width() - textBounds.width()) / 2;

    float x = rect.left + rect.width() / 2;
    float y = rect.bottom - deltaHeight;

    // Shrinks the rect to the text box; it is rebuilt on each draw, so this does not build up
    // between frames.
    rect.left += deltaWidth;
    rect.top += deltaHeight;
    rect.right -= deltaWidth;
    rect.bottom -= deltaHeight;

    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, x, y, paint);
  }

  /**
   * Reduces the size by 1 per recursive call until the text fits rect or the size reaches 0.
   */
  private int calculateTextSize(String text, Paint paint, Rect rect, int maxValue) {
    int res;

    Rect boundingBox = new Rect();

    paint.setTextSize(maxValue);
    paint.getTextBounds(text, 0, text.length(), boundingBox);
    // A non-positive size ends the recursion; the depth equals the number of one-point steps, e.g.
    // 40 down to 32 is 9 calls.
    if (maxValue <= 0 || (boundingBox.width() <= rect.width() && boundingBox.height() <= rect.height()))
      res = maxValue;
    else {
      res = calculateTextSize(text, paint, rect, maxValue - 1);
    }

    return res;
  }

  private void drawBackground(Canvas canvas) {
    View parent = (View) getParent();
    Bitmap.createBitmap(parent.getMeasuredWidth(), parent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
  }
}
