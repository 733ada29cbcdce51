package ru.tordarix.tutorialscreen;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

/**
 * Same pager screen as TutorialActivity, but each page is created from the fragment class the
 * subclass returns. Subclasses can therefore change page behaviour, for example by overriding
 * checkOnDone or getActionByLink. Task-state changes reach every page through the adapter.
 */
public abstract class TutorialActivityEx<TTutorialFragment extends TutorialFragment> extends BaseTutorialActivity {
	TutorialAdapter<TTutorialFragment> mTutorialAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttrl_activity_tutorial);

		final ViewPager viewPager = findViewById(R.id.viewPager);
		this.mTutorialAdapter =
		new TutorialAdapter<>(getSupportFragmentManager(), getTutorialFragmentClass(), getModels());
		viewPager.setAdapter(this.mTutorialAdapter);

		final CircleIndicator circleIndicator = findViewById(R.id.indicator);
		circleIndicator.setViewPager(viewPager);
	}

	/**
	 * The class is instantiated reflectively through its no-argument constructor. If that fails
	 * with InstantiationException or IllegalAccessException, TutorialFragment.newInstance logs the
	 * error and falls back to a plain TutorialFragment for that page.
	 */
	protected abstract @NonNull Class<TTutorialFragment> getTutorialFragmentClass();

	@Override
	protected void onTaskStateChanged(boolean isWorking) {
		super.onTaskStateChanged(isWorking);
		this.mTutorialAdapter.changeTaskState(isWorking);
	}
}
