/*
 * Adapts BackgroundRTask.TaskCallbacks so subclasses implement background work that takes only the
 * optional progress object, with no parameters.
 */
package ru.tordarix.vdgb_async_activity;

import androidx.annotation.Nullable;

public abstract class AbstractResultTaskCallbacks<Result> implements BackgroundRTask.TaskCallbacks<Result>
	{
	@Override
	public Result doInBackground(@Nullable BackgroundParamTask.AsyncProgress< Object > progress, Object... obj)
		{
		// Any params passed in are discarded.
		return doInBackground(progress);
		}

	@Override
	public abstract void onPostExecute(Result response);

	public abstract Result doInBackground(@Nullable BackgroundParamTask.AsyncProgress< Object > progress);
	}
