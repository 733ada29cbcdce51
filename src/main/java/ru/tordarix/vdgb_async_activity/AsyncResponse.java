package ru.tordarix.vdgb_async_activity;

import ru.tordarix.vdgb_baseobjects.Response;

/**
 * Интерфейс для получения результата фоновой операции в виде Response.
 */
public interface AsyncResponse extends AsyncParamResponse<Response>
	{
	}
