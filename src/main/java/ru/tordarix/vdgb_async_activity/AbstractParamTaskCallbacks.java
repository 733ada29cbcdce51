/*
 * Redeclares both BackgroundParamTask.TaskCallbacks callbacks as abstract, so every subclass must
 * supply the background work and the result handling.
 */
package ru.tordarix.vdgb_async_activity;

import androidx.annotation.Nullable;

public abstract class AbstractParamTaskCallbacks<Params, Progress, Result> implements BackgroundParamTask.TaskCallbacks<Params, Progress, Result>
	{
	@Override
	public abstract Result doInBackground(@Nullable BackgroundParamTask.AsyncProgress<Progress> progress, Params... obj);
	@Override
	public abstract void onPostExecute(Result response);
	}
