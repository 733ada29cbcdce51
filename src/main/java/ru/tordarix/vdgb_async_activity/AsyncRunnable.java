package ru.tordarix.vdgb_async_activity;

import ru.tordarix.vdgb_baseobjects.Response;

/**
 * Набор полезных интерфейсов, для использования в классах, работающих с
 * фоновыми задачами, когда использование ParamTaskCallbacks нецелесобразно.
 */
public interface AsyncRunnable extends AsyncResultRunnable<Response>
	{
	}
