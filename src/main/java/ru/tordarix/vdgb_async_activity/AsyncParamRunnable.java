package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;

/**
 * Background work taking typed varargs; the result must not be null.
 */
public interface AsyncParamRunnable<TParams, TResult>
	{
	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @return Хранитель состояния выполнения фоновой операции.
	 */
	@NonNull
	TResult doInBackground(TParams... params);
	}
