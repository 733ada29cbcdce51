/*
 * Specializes BackgroundRTask to produce a Response. Its constructors are private, so instances
 * come only from the newInstance factories, which take AbstractResponseTaskCallbacks and pass any
 * lock timeout and unit straight to the base. Starting, disposing and termination are inherited
 * unchanged.
 */
package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import ru.tordarix.vdgb_baseobjects.Response;

public class BackgroundResponseTask extends BackgroundRTask<Response> {

    private BackgroundResponseTask(AbstractResponseTaskCallbacks taskCallbacks) {
        super(taskCallbacks);
    }

    private BackgroundResponseTask(AbstractResponseTaskCallbacks taskCallbacks
            , long maxDuration) {
        super(taskCallbacks, maxDuration);
    }

    private BackgroundResponseTask(AbstractResponseTaskCallbacks taskCallbacks
            , long maxDuration
            , TimeUnit timeUnit
    ) {
        super(taskCallbacks, maxDuration, timeUnit);
    }

    /**
     * Forwards a runnable that returns a Response, and a handler that receives it on completion.
     * The handler is skipped once the task has been disposed, and it gets null if the worker's
     * lock wait timed out.
     */
    public static BackgroundResponseTask newInstance(
            @NonNull AsyncRunnable asyncRunnable
            ,@NonNull AsyncResponse asyncResponse) {
        return new BackgroundResponseTask(new AbstractResponseTaskCallbacks() {
            @Override
            public Response doInBackground() {
                return asyncRunnable.doInBackground();
            }

            @Override
            public void onPostExecute(Response response) {
                asyncResponse.onResult(response);
            }
        });
    }

    public static BackgroundResponseTask newInstance (AbstractResponseTaskCallbacks taskCallbacks) {
        return new BackgroundResponseTask(taskCallbacks);
    }

    public static BackgroundResponseTask newInstance (
            AbstractResponseTaskCallbacks taskCallbacks
            , long maxDuration) {
        return new BackgroundResponseTask(taskCallbacks, maxDuration);
    }

    public static BackgroundResponseTask newInstance (
            AbstractResponseTaskCallbacks taskCallbacks
            , long maxDuration
            , TimeUnit timeUnit) {
        return new BackgroundResponseTask(taskCallbacks, maxDuration, timeUnit);
    }
}
