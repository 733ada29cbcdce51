package ru.tordarix.tutorialscreen;

import android.os.Bundle;

import java.util.List;

import ru.tordarix.vdgb_ui.activities.BaseActivity;

/**
 * Base for tutorial screens: subclasses supply the page models and handle the done action, which
 * TutorialFragment triggers by casting its host activity to this type.
 */
public abstract class BaseTutorialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract List<TutorialModel> getModels();

	protected abstract void onDoneClicked();
}
