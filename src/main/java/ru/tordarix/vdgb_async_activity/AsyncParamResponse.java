/*
 * Callback that receives one result value of the given type.
 */
package ru.tordarix.vdgb_async_activity;

public interface AsyncParamResponse<TResponse>
	{
	void onResult(TResponse result);
	}
