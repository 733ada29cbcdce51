/*
 * Narrows BackgroundParamTask to work that takes no parameters and whose progress values are plain
 * Objects, leaving only the result type open. Its start methods pass an empty parameter array to
 * the base class, and its TaskCallbacks is the base interface with Params and Progress fixed to
 * Object. The locking, timeouts and return codes are therefore those of BackgroundParamTask.
 */
package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class BackgroundRTask<Result>
    extends BackgroundParamTask<Object, Object, Result> {

    protected BackgroundRTask(TaskCallbacks<Result> taskCallbacks) {
        super(taskCallbacks);
    }

    protected BackgroundRTask(TaskCallbacks<Result> taskCallbacks
            , long maxDuration) {
        super(taskCallbacks, maxDuration);
    }

    protected BackgroundRTask(TaskCallbacks<Result> taskCallbacks
            , long maxDuration
            , TimeUnit timeUnit
        ) {
        super(taskCallbacks, maxDuration, timeUnit);
    }

    /**
     * Wraps a no-argument runnable and a response handler; the progress handle is ignored, so this
     * form cannot report progress.
     */
    public static <Result> BackgroundRTask<Result> newInstance(
            @NonNull AsyncResultRunnable<Result> asyncRunnable
            ,@NonNull AsyncParamResponse<Result> asyncResponse) {
        return new BackgroundRTask<>(new AbstractResultTaskCallbacks<Result>() {
            @Override
            public Result doInBackground(AsyncProgress<Object> asyncProgress) {
                return asyncRunnable.doInBackground();
            }

            @Override
            public void onPostExecute(Result result) {
                asyncResponse.onResult(result);
            }
        });
    }

    public static <Result> BackgroundRTask<Result> newInstance (TaskCallbacks<Result> taskCallbacks) {
        return new BackgroundRTask<>(taskCallbacks);
    }

    public static <Result> BackgroundRTask<Result> newInstance (
            TaskCallbacks<Result> taskCallbacks
            , long maxDuration) {
        return new BackgroundRTask<>(taskCallbacks, maxDuration);
    }

    public static <Result> BackgroundRTask<Result> newInstance (
            TaskCallbacks<Result> taskCallbacks
            , long maxDuration
            , TimeUnit timeUnit) {
        return new BackgroundRTask<>(taskCallbacks, maxDuration, timeUnit);
    }

    /**
     * Calls the base varargs method with no arguments, so doInBackground receives an empty array
     * (length 0), and the base return codes pass through unchanged.
     */
    public final int startTask() {
        return super.startTask();
    }

    /**
     * Zero or negative time falls back to the instance's mMaxDuration, as in the base.
     */
    public final int startTaskInDuration(long time) {
        return super.startTaskInDuration(time);
    }

    public interface TaskCallbacks<Result> extends BackgroundParamTask.TaskCallbacks<Object, Object, Result> {
    }
}
