/*
 * Activity base that starts a background task once creation finishes. When the task reports an
 * error, it overlays an error view with a message, an image and a pull-to-refresh gesture that
 * restarts the task. The error view is inflated in onCreate but joins the window only when it is
 * first shown or hidden, with a top margin as tall as the toolbar. onDone hides the view, and
 * onTaskStateChanged copies the running state into the refresh spinner.
 */
package ru.tordarix.vdgb_ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import ru.tordarix.vdgb_baseobjects.ErrorHandler;
import ru.tordarix.vdgb_baseobjects.Response;
import ru.tordarix.vdgb_baseobjects.StringExts;
import ru.tordarix.vdgb_ui.R;

public abstract class WithErrorActivity extends BaseActivity {

    private FrameLayout.LayoutParams mErrorViewParams;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mErrorTextView;
    private View mErrorView;
    private boolean mHasBackgroundWork = true;
    @DrawableRes
    private int mErrorImgResId = R.drawable.img_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Offsetting the overlay by the toolbar height keeps the toolbar visible above the error
        // view.
        mErrorViewParams.setMargins(0, (int) getResources().getDimension(R.dimen.toolbar_height), 0, 0);
        mErrorView = onCreateError();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starting here rather than in onCreate lets a subclass's onCreate, which runs after
        // super.onCreate, call setHasBackgroundWork(false) first.
        if (mHasBackgroundWork)
            startTask();
    }

    protected View onCreateError() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the view stays detached until changeErrorShownState adds it.
        View contentView = inflater.inflate(R.layout.ui_view_error, null);
        mSwipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> startTask());
        mErrorTextView = contentView.findViewById(R.id.ui_error_text);
        return contentView;
    }

    protected final void setHasBackgroundWork(boolean hasBackgroundWork) {
        mHasBackgroundWork = hasBackgroundWork;
    }

    protected void setErrorMessage(String errorMessage) {
        mErrorTextView.setText(errorMessage);
    }

    @Override
    protected void onError(Response response) {
        runOnUiThread(() -> {
            // A response with no message falls back to ErrorHandler's text for its error.
            if (StringExts.isNullOrEmpty(response.getMessage())) {
                String errorMessage = ErrorHandler.getInstance().getTextForError(response.getError());
                setErrorMessage(errorMessage);
            } else {
                setErrorMessage(response.getMessage());
            }
        });

        super.onError(response);
        // Shows the error view, on the UI thread too; this call also attaches it to the window on
        // first use.
        runOnUiThread(() -> changeErrorShownState(true));
    }

    @Override
    protected void onDone() {
        super.onDone();
        changeErrorShownState(false);
    }

    @Override
    protected void onTaskStateChanged(boolean isRunning) {
        super.onTaskStateChanged(isRunning);

        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.post(() -> mSwipeRefreshLayout.setRefreshing(isRunning));
    }

    private void changeErrorShownState(boolean isShown) {
        // the error view is attached lazily the first time it is needed
        if (mErrorView.getParent() == null) {
            addContentView(mErrorView, mErrorViewParams);
            // The image is loaded only here, once, when the view is first attached.
            setDrawableToImage(mErrorView.findViewById(R.id.ui_image));
        }
        mErrorView.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    /**
     * This only has an effect before the error view is first shown, because later calls reuse the
     * view already attached with the old params.
     */
    protected void setErrorViewParams(FrameLayout.LayoutParams errorViewParams) {
        mErrorViewParams = errorViewParams;
    }

    protected void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    public int getErrorImgResId() {
        return mErrorImgResId;
    }

    /**
     * This id is read only when the error view is first attached, so setting it afterwards does
     * not change the image shown.
     */
    public void setErrorImgResId(@DrawableRes int errorImgResId) {
        mErrorImgResId = errorImgResId;
    }

    protected void setDrawableToImage(ImageView imageView) {
        Glide.with(this).load(mErrorImgResId).into(imageView);
    }

    protected void setErrorTextGravity(int gravity) {
        if (mErrorTextView != null)
            mErrorTextView.setGravity(gravity);
    }
}
