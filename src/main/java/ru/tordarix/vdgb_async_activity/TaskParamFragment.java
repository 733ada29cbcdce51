/*
 * Generic counterpart of TaskFragment for BackgroundParamTask: a retained Fragment whose attached
 * Activity must implement BackgroundParamTask.TaskCallbacks with matching type parameters. Attach
 * creates a fresh task bound to the new Activity. Detach disposes the previous task, using
 * mDuration as the lock wait. Both start methods pass their parameters through to
 * startTaskInDuration under mLock and discard the returned status.
 */
package ru.tordarix.vdgb_async_activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.util.concurrent.locks.ReentrantLock;

public class TaskParamFragment<Params, Progress, Result> extends Fragment {
    private static final String DURATION = "duration";
    private static final long DEFAULT_DURATION = 2000;

    private BackgroundParamTask<Params, Progress, Result> mBackgroundTask;
    private final ReentrantLock mLock = new ReentrantLock();
    private long mDuration = DEFAULT_DURATION;

    /**
     * Returns a raw type, so the caller's type parameters are not checked against the Activity.
     */
    public static TaskParamFragment newInstance() {
        return new TaskParamFragment<>();
    }

    public static TaskParamFragment newInstance(long duration) {
        TaskParamFragment taskFragment = new TaskParamFragment<>();

        Bundle args = new Bundle();
        args.putLong(DURATION, duration);
        taskFragment.setArguments(args);

        return taskFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mDuration = args.getLong(DURATION, DEFAULT_DURATION);
        }

        // Retain this fragment across Activity re-starts (on orientation changes, etc.)
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLock.lock();
        try {
            // Only the interface is checked at runtime, not its type arguments; the task keeps its
            // own 4000 ms default rather than mDuration.
            mBackgroundTask = BackgroundParamTask.<Params, Progress, Result>newInstance(
                    (BackgroundParamTask.TaskCallbacks<Params, Progress, Result>) activity);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLock.lock();
        try {
            if (mBackgroundTask != null) {
                //May block "Main"-thread!
                mBackgroundTask.Dispose(mDuration);
                // Dropped even when Dispose timed out; in that case the old task may still call
                // into the previous Activity.
                mBackgroundTask = null;
            }
        } finally {
            mLock.unlock();
        }
    }

    @SafeVarargs
    public final void startTask(Params... params) {
        mLock.lock();
        try {
            if (mBackgroundTask != null) {
                // Waits up to mDuration rather than the task's 4000 ms default, and discards the
                // start status.
                mBackgroundTask.startTaskInDuration(mDuration, params);
            }
        } finally {
            mLock.unlock();
        }
    }

    @SafeVarargs
    public final void startTaskInDuration(long duration, Params... params) {
        mLock.lock();
        try {
            if (mBackgroundTask != null) {
                // A duration of zero or less falls back to the task's own 4000 ms, not to
                // mDuration.
                mBackgroundTask.startTaskInDuration(duration, params);
            }
        } finally {
            mLock.unlock();
        }
    }
}
