package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.tordarix.vdgb_baseobjects.Response;

/**
 * Response-typed fragment with no parameters; only supplies how error codes become a Response.
 */
public class AsyncFragment extends AsyncParamFragment<Object, Object, Response>
	{
	/**
	 * Создаёт объект для хранения состояния работы в фоновом потоке.
	 *
	 * @param code Код ошибки.
	 * @param text Текст ошибки.
	 * @return Возвращает хранитель состояния фоновой операции с установленным кодом и описанием.
	 */
	@NonNull
	@Override
	protected Response createResponse(int code, @Nullable String text)
		{
		// Used by the base class for the detached (ERROR_INTERRUPTED) and default (ERROR_TASK_EMPTY)
		// results.
		return Response.newInstance(code, text);
		}
	}
