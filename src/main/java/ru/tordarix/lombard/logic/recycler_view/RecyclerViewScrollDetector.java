package ru.tordarix.lombard.logic.recycler_view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns RecyclerView scroll deltas into two subclass callbacks. onScrolled adds each dy to a
 * running total. onScrollTop fires when the total has risen more than 20 px above the last
 * captured value, and onScrollBottom fires when it has fallen more than 20 px below it. Every
 * callback re-captures the current total, so the next one needs a fresh movement of over 20 px.
 */
public abstract class RecyclerViewScrollDetector extends RecyclerView.OnScrollListener {
	private static final long DELTA_TO_HIDE = 20;

	private int mLastTopPosition = 0;
	private long mCurrentPosition = 0;
	private long mCapturedPosition = 0;

	public abstract void onScrollTop();

	public abstract void onScrollBottom();

	@Override
	public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		detectDependOnScrollPosition(dy);
	}

	/**
	 * Alternative trigger based on the first visible item rather than pixel deltas; a larger index
	 * calls onScrollBottom, a smaller one onScrollTop. It works only with LinearLayoutManager.
	 */
	private void detectDependOnViewPosition(RecyclerView recyclerView) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (!(layoutManager instanceof LinearLayoutManager)) {
			throw new IllegalStateException("RecyclerViewScrollDetector only works with LinearLayoutManager, when depends on view position");
		}
		int topPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		if (topPosition > mLastTopPosition) {
			onScrollBottom();
		} else if (topPosition < mLastTopPosition) {
			onScrollTop();
		}
		mLastTopPosition = topPosition;
	}

	private void detectDependOnScrollPosition(int dy) {
		mCurrentPosition += dy;
		// Trace: with capture 0, dy values of 15 and 10 bring the total to 25, and 25 - 0 > 20
		// calls onScrollTop with capture 25. A later dy of -30 gives -5, and 25 - (-5) = 30 > 20
		// calls onScrollBottom.
		if (mCurrentPosition - mCapturedPosition > DELTA_TO_HIDE) {
			mCapturedPosition = mCurrentPosition;
			onScrollTop();
		} else if (mCapturedPosition - mCurrentPosition > DELTA_TO_HIDE) {
			mCapturedPosition = mCurrentPosition;
			onScrollBottom();
		}
	}
}
