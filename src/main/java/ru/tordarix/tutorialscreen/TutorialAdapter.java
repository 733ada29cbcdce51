package ru.tordarix.tutorialscreen;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one TutorialFragment per model when constructed, either plain or of the supplied
 * subclass, and serves them to the ViewPager by position. The page count therefore stays fixed at
 * the model count. It keeps its list pointing at the fragments actually attached, so
 * changeTaskState reaches the live pages.
 */
public class TutorialAdapter<TTutorialFragment extends TutorialFragment> extends FragmentPagerAdapter {
	/**
	 * Index equals page position; entries are replaced in instantiateItem, but the list never
	 * grows or shrinks.
	 */
	private final List<TutorialFragment> mFragments = new ArrayList<>();

	public TutorialAdapter(@NonNull FragmentManager fm, @NonNull List<TutorialModel> models) {
		super(fm);
		for (TutorialModel model : models) {
			mFragments.add(TutorialFragment.newInstance(model));
		}
	}

	public TutorialAdapter(@NonNull FragmentManager fm, @NonNull Class<TTutorialFragment> fragmentClass, @NonNull List<TutorialModel> models) {
		super(fm);
		for (TutorialModel model : models) {
			mFragments.add(TutorialFragment.newInstance(fragmentClass, model));
		}
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * After the activity is recreated the pager shows the fragments the manager restored, so they
	 * take the place of the ones created here.
	 */
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		final TutorialFragment fragment = (TutorialFragment) super.instantiateItem(container, position);
		mFragments.set(position, fragment);
		return fragment;
	}

	/**
	 * Fragments that have not run onCreate yet only record the flag, and onCreateView applies it
	 * once their view is built.
	 */
	void changeTaskState(boolean isWorking) {
		for (TutorialFragment fragment : mFragments) {
			fragment.onTaskStateChanged(isWorking);
		}
	}
}
