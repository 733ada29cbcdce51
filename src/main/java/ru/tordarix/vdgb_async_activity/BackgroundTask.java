/*
 * Runs one integer-returning job on an AsyncTask, guarded by a ReentrantLock that start, Dispose
 * and the background work share. startTask takes the lock on the caller's thread, builds a new
 * AsyncOperation and executes it. The worker then holds the same lock for the whole of
 * doInBackground, so a new start or a Dispose waits for the running job up to the timeout. Dispose
 * cancels the current operation and clears mTaskCallbacks, after which starts return 0 and the
 * remaining callbacks are skipped. Unlike BackgroundParamTask, the worker's lock wait is always
 * unbounded and interruptible, and sentinel ints take the place of null results.
 */
package ru.tordarix.vdgb_async_activity;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

/**
 * Integer-only version of BackgroundParamTask; as there, the main-thread result and cancel
 * callbacks don't take the lock, which a later run may hold for its whole background work.
 */
public class BackgroundTask {
    private final static String TAG = "BackgroundTask";

    /**
     * Only the most recently started operation; each start replaces it.
     */
    private AsyncOperation mAsyncOperation;
    /**
     * Cleared by Dispose and never set again.
     */
    private TaskCallbacks mTaskCallbacks;
    private final Lock mLock = new ReentrantLock();

    //mMaxDuration - is the amount of time to wait to acquire the lock.
    // in other words, this is the maximum waiting time for another task to complete, thereby releasing the lock.
    private final long mMaxDuration;
    private final TimeUnit mTimeUnit;

    /**
     * Implemented by AsyncOperation, which passes each value to publishProgress so it reaches
     * onProgressUpdate.
     */
    public interface AsyncProgress {
        void showProgress(int progressData);
    }

    /**
     * doInBackground runs on the worker thread while the lock is held. Its int goes to
     * onPostExecute, or to onCancelled if the operation was cancelled first.
     */
    public interface TaskCallbacks {
        int doInBackground(AsyncProgress asyncProgress);
        default void onPreExecute(){}
        default void onProgressUpdate(int progressData) {}
        void onPostExecute(int result);
        default void onCancelled(int result) {}
    }

    /**
     * Private, so instances come from newInstance; the default lock wait is 4000 ms.
     */
    private BackgroundTask(TaskCallbacks taskCallbacks) {
        mTaskCallbacks = taskCallbacks;
        mMaxDuration = 4000;
        mTimeUnit = TimeUnit.MILLISECONDS;
    }

    private BackgroundTask(TaskCallbacks taskCallbacks
                            , long maxDuration) {
        mTaskCallbacks = taskCallbacks;
        mMaxDuration = maxDuration;
        mTimeUnit = TimeUnit.MILLISECONDS;
    }

    private BackgroundTask(TaskCallbacks taskCallbacks
                            , long maxDuration
                            , TimeUnit timeUnit
    ) {
        mTaskCallbacks = taskCallbacks;
        mMaxDuration = maxDuration;
        mTimeUnit = timeUnit;
    }

    public static BackgroundTask newInstance (TaskCallbacks taskCallbacks) {
        return new BackgroundTask(taskCallbacks);
    }

    public static BackgroundTask newInstance (TaskCallbacks taskCallbacks, long maxDuration) {
        return new BackgroundTask(taskCallbacks, maxDuration);
    }

    public static BackgroundTask newInstance (TaskCallbacks taskCallbacks, long maxDuration, TimeUnit timeUnit) {
        return new BackgroundTask(taskCallbacks, maxDuration, timeUnit);
    }

    //returns -1 when started, 0 when disposed, 3 on lock timeout, 2 when interrupted
    public final int startTask() {
        // With zero or negative mMaxDuration the lock is waited for without limit, which can block
        // the caller for the whole of a running job.
        if (mMaxDuration <= 0) {
            mLock.lock();
            try {
                if(mTaskCallbacks == null) {
                    return 0;
                }
                // Each start needs a fresh AsyncOperation because an AsyncTask executes only once.
                // execute also runs onPreExecute here, while the lock is held and the callbacks
                // are known to be set.
                mAsyncOperation = new AsyncOperation();
                mAsyncOperation.execute();
                return -1;
            } finally {
                mLock.unlock();
            }
        } else {
            return startTask(mMaxDuration);
        }
    }

    //returns -1 when started, 0 when disposed, 3 on lock timeout, 2 when interrupted
    public final int startTask(long time) {
        // Zero or negative time falls back to mMaxDuration. For example, startTask(0) on a default
        // instance waits up to 4000 ms, and if mMaxDuration is also zero or less, tryLock does not
        // wait and returns 3 whenever the lock is busy.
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
                    mAsyncOperation.execute();
                    return -1;
                } finally {
                    mLock.unlock();
                }
            } else {
                // The earlier job keeps running and no new one is started.
                return 3;
            }
        } catch (InterruptedException e) {
            VdgbLogger.w(TAG, "startTask Interrupted wait: " + e.toString());
            return 2;
        }
    }

    //may block "Main"-thread!
    public int Dispose() {
        if (mMaxDuration <= 0) {
            mLock.lock();
            try {
                if (mAsyncOperation != null) {
                    // cancel(false) lets a running job finish, but its result goes to onCancelled,
                    // which finds the callbacks cleared below.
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
                // On timeout the callbacks are kept, so the running job still delivers its result.
                return 3;
            }
        } catch (InterruptedException e) {
            VdgbLogger.w(TAG, "Dispose Interrupted wait: " + e.toString());
            return 2;
        }
    }

    /**
     * Interrupts without taking the lock, so it returns at once; a job still waiting in
     * lockInterruptibly then returns 1. The callbacks are kept, so onCancelled still reaches them.
     */
    public void Terminate() {
        if (mAsyncOperation != null) {
            mAsyncOperation.cancel(true);
            mAsyncOperation = null;
        }
    }

    private class AsyncOperation extends AsyncTask<Integer, Integer, Integer> implements AsyncProgress {

        @Override
        public void showProgress(int progress) {
            publishProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTaskCallbacks.onPreExecute();
        }

        //returns -1 when disposed, 1 when interrupted
        @Override
        protected Integer doInBackground(Integer ... ints) {
            try {
                // Waits without a time limit regardless of mMaxDuration; only an interrupt, such
                // as one from Terminate, ends the wait early.
                mLock.lockInterruptibly();
                try {
                    if (mTaskCallbacks == null) {
                        return -1;
                    }
                    return mTaskCallbacks.doInBackground(this);
                } finally {
                    mLock.unlock();
                }
            } catch (InterruptedException e) {
                VdgbLogger.w(TAG, "doInBackground Interrupted wait: " + e.toString());
                return 1;
            }
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {
            super.onProgressUpdate(values);
            if (mTaskCallbacks == null) {
                return;
            }
            // Only the first value is forwarded.
            mTaskCallbacks.onProgressUpdate(values[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Checked for null but not locked, so it relies on Dispose running on the main thread
            // too.
            TaskCallbacks callbacks = mTaskCallbacks;
            if (callbacks != null) {
                callbacks.onPostExecute(integer);
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            VdgbLogger.i(TAG,"onCancelled result = "+ result);
            TaskCallbacks callbacks = mTaskCallbacks;
            if (callbacks != null) {
                callbacks.onCancelled(result);
            }
        }

    }
}
