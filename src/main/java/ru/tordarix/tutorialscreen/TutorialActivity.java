package ru.tordarix.tutorialscreen;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

/**
 * Shows the subclass's models as ViewPager pages made of plain TutorialFragment instances, with a
 * CircleIndicator bound to the pager. It forwards task-state changes to every page through the
 * adapter.
 */
public abstract class TutorialActivity extends BaseTutorialActivity {
	protected TutorialAdapter mTutorialAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttrl_activity_tutorial);

		final ViewPager viewPager = findViewById(R.id.viewPager);
		mTutorialAdapter = new TutorialAdapter(getSupportFragmentManager(), getModels());
		viewPager.setAdapter(mTutorialAdapter);

		final CircleIndicator circleIndicator = findViewById(R.id.indicator);
		circleIndicator.setViewPager(viewPager);
	}

	@Override
	protected void onTaskStateChanged(boolean isWorking) {
		super.onTaskStateChanged(isWorking);
		mTutorialAdapter.changeTaskState(isWorking);
	}
}
