/*
 * Keeps a BackgroundTask in a retained Fragment, bound to whichever Activity is attached; that
 * Activity must implement BackgroundTask.TaskCallbacks. Each attach builds a new task for the new
 * Activity and each detach disposes the old one. A job still running across an Activity restart is
 * therefore cancelled, and its result reaches neither Activity. mLock guards mBackgroundTask
 * across attach, detach and start.
 */
package ru.tordarix.vdgb_async_activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.util.concurrent.locks.ReentrantLock;

public class TaskFragment extends Fragment {
    private static final String DURATION = "duration";
    /**
     * Used for both the start and the dispose lock waits unless newInstance(long) supplies another
     * value.
     */
    private static final long DEFAULT_DURATION = 2000;

    private BackgroundTask mBackgroundTask;
    private final ReentrantLock mLock = new ReentrantLock();
    private long mDuration = DEFAULT_DURATION;

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    public static TaskFragment newInstance(long duration) {
        TaskFragment taskFragment = new TaskFragment();

        Bundle args = new Bundle();
        args.putLong(DURATION, duration);
        taskFragment.setArguments(args);

        return taskFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the fragment is retained, mDuration keeps this value across Activity restarts.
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
            // The cast throws ClassCastException if the Activity does not implement the callbacks;
            // the task keeps its own 4000 ms default rather than mDuration.
            mBackgroundTask = BackgroundTask.newInstance((BackgroundTask.TaskCallbacks) activity);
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
                // Dropped even when Dispose timed out and returned 3; in that case the old task's
                // callbacks may still be called.
                mBackgroundTask = null;
            }
        } finally {
            mLock.unlock();
        }
    }

    public void startTask() {
        mLock.lock();
        try {
            if (mBackgroundTask != null) {
                // The start status is discarded, so callers cannot tell a start from a timeout or
                // a disposed task.
                mBackgroundTask.startTask(mDuration);
            }
        } finally {
            mLock.unlock();
        }
    }

    public void startTask(long duration) {
        mLock.lock();
        try {
            if (mBackgroundTask != null) {
                // A duration of zero or less falls back to the task's own 4000 ms, not to this
                // fragment's default.
                mBackgroundTask.startTask(duration);
            }
        } finally {
            mLock.unlock();
        }
    }
}
