/*
 * Runs caller-supplied work on an AsyncTask while one ReentrantLock serializes starting, disposing
 * and the background work itself. startTask or startTaskInDuration takes the lock on the calling
 * thread, creates a fresh AsyncOperation and executes it. AsyncOperation.doInBackground then takes
 * the same lock on the worker thread and holds it for the whole callback, so a later start or a
 * Dispose waits for that work or gives up after the timeout. Dispose cancels the current operation
 * and clears mTaskCallbacks, and the start, background, progress, result and cancel steps check
 * that field for null. A positive mMaxDuration means bounded tryLock waits; zero or less means
 * unbounded waits.
 */
package ru.tordarix.vdgb_async_activity;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

public class BackgroundParamTask<Params, Progress, Result> {
    private static final String TAG = "BackgroundParamTask";

    /**
     * Only the most recently started operation; starting again replaces it, so Dispose and
     * Terminate reach only that one.
     */
    private BackgroundParamTask.AsyncOperation mAsyncOperation;
    /**
     * Set to null by Dispose and never restored, after which startTask returns 0 and the
     * background, progress, result and cancel steps skip the callbacks.
     */
    private TaskCallbacks<Params, Progress, Result> mTaskCallbacks;
    /**
     * Held by the start methods and Dispose on the caller's thread, and by doInBackground on the
     * worker thread for the full run of the callback.
     */
    private final Lock mLock = new ReentrantLock();

    //mMaxDuration - is the amount of time to wait to acquire the lock.
    // in other words, this is the maximum waiting time for another task to complete, thereby releasing the lock.
    private final long mMaxDuration;
    private final TimeUnit mTimeUnit;

    /**
     * Defaults to a 4000 ms wait for the lock.
     */
    protected BackgroundParamTask(TaskCallbacks<Params, Progress, Result> taskCallbacks) {
        mTaskCallbacks = taskCallbacks;
        mMaxDuration = 4000;
        mTimeUnit = TimeUnit.MILLISECONDS;
    }

    protected BackgroundParamTask(TaskCallbacks<Params, Progress, Result> taskCallbacks
            , long maxDuration) {
        mTaskCallbacks = taskCallbacks;
        mMaxDuration = maxDuration;
        mTimeUnit = TimeUnit.MILLISECONDS;
    }

    protected BackgroundParamTask(TaskCallbacks<Params, Progress, Result> taskCallbacks
            , long maxDuration
            , TimeUnit timeUnit
    ) {
        mTaskCallbacks = taskCallbacks;
        mMaxDuration = maxDuration;
        mTimeUnit = timeUnit;
    }

    /**
     * Adapts a plain runnable and response pair into TaskCallbacks; the progress handle is not
     * passed on, so work built this way cannot report progress.
     */
    public static <Params, Progress, Result> BackgroundParamTask<Params, Progress, Result> newInstance(
            @NonNull AsyncParamRunnable<Params, Result> asyncRunnable
            ,@NonNull AsyncParamResponse<Result> asyncResponse) {
        return new BackgroundParamTask<>(new TaskCallbacks<Params, Progress, Result>() {
            @SafeVarargs
            @Override
            public final Result doInBackground(AsyncProgress<Progress> asyncProgress, Params... params) {
                return asyncRunnable.doInBackground(params);
            }

            @Override
            public void onPostExecute(Result result) {
                asyncResponse.onResult(result);
            }
        });
    }

    public static <Params, Progress, Result> BackgroundParamTask<Params, Progress, Result> newInstance (TaskCallbacks<Params, Progress, Result> taskCallbacks) {
        return new BackgroundParamTask<>(taskCallbacks);
    }

    public static <Params, Progress, Result> BackgroundParamTask<Params, Progress, Result> newInstance (
            TaskCallbacks<Params, Progress, Result> taskCallbacks
            , long maxDuration) {
        return new BackgroundParamTask<>(taskCallbacks, maxDuration);
    }

    public static <Params, Progress, Result> BackgroundParamTask<Params, Progress, Result> newInstance (
            TaskCallbacks<Params, Progress, Result> taskCallbacks
            , long maxDuration
            , TimeUnit timeUnit) {
        return new BackgroundParamTask<>(taskCallbacks, maxDuration, timeUnit);
    }

    //returns -1 when started, 0 when disposed, 3 on lock timeout, 2 when interrupted
    @SafeVarargs
    public final int startTask(Params... params) {
        // Zero or negative mMaxDuration means waiting for the lock without limit, so this call can
        // block as long as a running doInBackground holds it.
        if (mMaxDuration <= 0) {
            mLock.lock();
            try {
                if(mTaskCallbacks == null) {
                    return 0;
                }
                // A new AsyncOperation is made on each start because an AsyncTask instance can be
                // executed only once.
                mAsyncOperation = new AsyncOperation();
                mAsyncOperation.execute(params);
                return -1;
            } finally {
                mLock.unlock();
            }
        } else {
            return startTaskInDuration(mMaxDuration, params);
        }
    }

    //returns -1 when started, 0 when disposed, 3 on lock timeout, 2 when interrupted
    @SafeVarargs
    public final int startTaskInDuration(long time, Params... params) {
        // Zero or negative time falls back to mMaxDuration. On a default instance
        // startTaskInDuration(0) waits up to 4000 ms, while if mMaxDuration is itself zero or less
        // tryLock does not wait at all and returns 3 whenever the lock is held.
        if (time <= 0) {
            time = mMaxDuration;
        }
        try {
            if (mLock.tryLock(time, mTimeUnit)) {
                try {
                    if(mTaskCallbacks == null) {
                        return 0;
                    }
                    mAsyncOperation = new AsyncOperation();
                    mAsyncOperation.execute(params);
                    return -1;
                } finally {
                    mLock.unlock();
                }
            } else {
                // On timeout nothing is started and any earlier operation keeps running.
                return 3;
            }
        } catch (InterruptedException e) {
            VdgbLogger.w(TAG, "startTask Interrupted wait: " + e.toString());
            return 2;
        }
    }

    //may block "Main"-thread!
    public int Dispose() {
        // Dispose gets the lock only when no doInBackground holds it, so while work is in progress
        // it waits for that work to finish.
        if (mMaxDuration <= 0) {
            mLock.lock();
            try {
                if (mAsyncOperation != null) {
                    // cancel(false) does not interrupt running work; if the operation has not
                    // finished, AsyncTask then calls onCancelled rather than onPostExecute, and
                    // with the callbacks cleared below neither reaches the caller.
                    mAsyncOperation.cancel(false);
                }
                mTaskCallbacks = null;
                return -1;
            } finally {
                mLock.unlock();
            }
        } else {
            return Dispose(mMaxDuration);
        }
    }

    //may block "Main"-thread!
    //returns -1 when disposed, 3 on lock timeout, 2 when interrupted
    public int Dispose(long time) {
        if (time <= 0) {
            time = mMaxDuration;
        }
        try {
            if (mLock.tryLock(time, mTimeUnit)) {
                try {
                    if (mAsyncOperation != null) {
                        mAsyncOperation.cancel(false);
                    }
                    mTaskCallbacks = null;
                    return -1;
                } finally {
                    mLock.unlock();
                }
            } else {
                // On timeout the callbacks stay set, so the running work still reports its result
                // to them.
                return 3;
            }
        } catch (InterruptedException e) {
            VdgbLogger.w(TAG, "Dispose Interrupted wait: " + e.toString());
            return 2;
        }
    }

    /**
     * Cancels with interruption and without taking the lock, so it never waits. A doInBackground
     * still waiting for the lock returns null, and the callbacks stay set, so onCancelled still
     * reaches them. Dropping the reference leaves a later Dispose nothing to cancel.
     */
    public void Terminate() {
        if (mAsyncOperation != null) {
            mAsyncOperation.cancel(true);
            mAsyncOperation = null;
        }
    }

    /**
     * doInBackground runs on the worker thread under the lock; the other methods are forwarded
     * from the AsyncTask hooks of the same names.
     */
    public interface TaskCallbacks<Params, Progress, Result> {
        @SuppressWarnings("unchecked")
        Result doInBackground(AsyncProgress<Progress> asyncProgress, Params... params);
        default void onPreExecute(){}
        default void onProgressUpdate(Progress progressData) {}
        void onPostExecute(Result result);
        default void onCancelled(Result result) {}
    }

    /**
     * Serves as its own AsyncProgress handle, so callbacks report progress through
     * publishProgress.
     */
    private class AsyncOperation extends AsyncTask<Params, Progress, Result> implements AsyncProgress<Progress> {
        @SafeVarargs
        @Override
        public final void showProgress(Progress... progressData) {
            publishProgress(progressData);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            mTaskCallbacks.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            try {
                VdgbLogger.d(TAG, "doInBackground params.length = "+ params.length);
                // A positive mMaxDuration bounds the worker's wait as well. A run that waits
                // longer skips the callback and returns null, which onPostExecute then passes on
                // as the result.
                if (mMaxDuration > 0) {
                    if (mLock.tryLock(mMaxDuration, mTimeUnit)) {
                        try {
                            if (mTaskCallbacks == null) {
                                return null;
                            }
                            return mTaskCallbacks.doInBackground(this, params);
                        } finally {
                            mLock.unlock();
                        }
                    } else {
                        return null;
                    }
                } else {
                    // With no bound, lockInterruptibly still lets an interrupt from Terminate end
                    // the wait.
                    mLock.lockInterruptibly();
                    try {
                        if (mTaskCallbacks == null) {
                            return null;
                        }
                        return mTaskCallbacks.doInBackground(this, params);
                    } finally {
                        mLock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                VdgbLogger.w(TAG, "doInBackground Interrupted wait: " + e.toString());
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Progress... progressData) {
            super.onProgressUpdate(progressData);
            if (mTaskCallbacks == null) {
                return;
            }
            // Only the first published value is forwarded; any further values are dropped.
            mTaskCallbacks.onProgressUpdate(progressData[0]);
        }

        @Override
        protected final void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Skipped once Dispose has cleared the callbacks.
            if (mTaskCallbacks != null) {
                mTaskCallbacks.onPostExecute(result);
            }
        }

        @Override
        protected final void onCancelled(Result result) {
            // The result is null when the worker's lock wait timed out or was interrupted.
            VdgbLogger.i(TAG,"onCancelled result = "+ result);
            if (mTaskCallbacks != null) {
                mTaskCallbacks.onCancelled(result);
            }
        }
    }

    public interface AsyncProgress<Progress> {
        @SuppressWarnings("unchecked")
        void showProgress(Progress... progressData);
    }
}
