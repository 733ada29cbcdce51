/*
 * Shrinks the given view to nothing when the scroll detector calls onScrollTop, after the content
 * has moved toward the end of the list by positive dy. It grows the view back on onScrollBottom.
 * Each change is a 300 ms scale about the view's centre, and fill-after keeps the end state. The
 * view's tag stores "hided" or "shown", so repeated callbacks in the same direction don't restart
 * the animation.
 */
package ru.tordarix.lombard.logic.recycler_view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class RecyclerViewHideOnScrollListener extends RecyclerViewScrollDetector {
	private View mView;

	public RecyclerViewHideOnScrollListener(View view) {
		mView = view;
	}

	@Override
	public void onScrollTop() {
		if (mView.getTag() == null || !mView.getTag().equals("hided")) {
			mView.setTag("hided");
			ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(300);
			scale.setFillAfter(true);
			mView.startAnimation(scale);
		}
	}

	@Override
	public void onScrollBottom() {
		if (mView.getTag() == null || !mView.getTag().equals("shown")) {
			mView.setTag("shown");
			ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(300);
			scale.setFillAfter(true);
			mView.startAnimation(scale);
		}
	}
}
