package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;

/**
 * Набор полезных интерфейсов, для использования в классах, работающих с
 * фоновыми задачами, когда использование ParamTaskCallbacks нецелесобразно.
 */
public interface AsyncResultRunnable<TResult> extends AsyncParamRunnable<Object, TResult>
	{
	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @return Хранитель состояния выполнения фоновой операции.
	 */
	@NonNull
	@Override
	default TResult doInBackground(Object... params)
		{ return doInBackground(); }

	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @return Хранитель состояния выполнения фоновой операции.
	 */
	@NonNull
	TResult doInBackground();
	}
