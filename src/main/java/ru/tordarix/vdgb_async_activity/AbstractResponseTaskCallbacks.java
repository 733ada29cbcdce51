/*
 * Narrows the callbacks to a Response result and a background method with no arguments.
 */
package ru.tordarix.vdgb_async_activity;

import androidx.annotation.Nullable;

import ru.tordarix.vdgb_baseobjects.Response;

public abstract class AbstractResponseTaskCallbacks extends AbstractResultTaskCallbacks<Response>
	{
	@Override
	public Response doInBackground(@Nullable BackgroundParamTask.AsyncProgress< Object > progress)
		{
		// The progress object is dropped here, so work written in the no-argument overload cannot
		// report progress.
		return doInBackground();
		}

	public abstract Response doInBackground();
	}
