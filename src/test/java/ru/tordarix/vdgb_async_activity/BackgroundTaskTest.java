package ru.tordarix.vdgb_async_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.tordarix.lombard.TestHost;

/** Job 13: work off the main thread, with progress and the result back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void taskRunsInTheBackgroundAndReportsProgressAndResult() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        List<Integer> progress = new ArrayList<>();
        AtomicReference<Integer> result = new AtomicReference<>();
        AtomicReference<Thread> resultThread = new AtomicReference<>();

        BackgroundTask task = BackgroundTask.newInstance(new BackgroundTask.TaskCallbacks() {
            @Override
            public int doInBackground(BackgroundTask.AsyncProgress asyncProgress) {
                worker.set(Thread.currentThread());
                asyncProgress.showProgress(50);
                return 42;
            }

            @Override
            public void onProgressUpdate(int progressData) {
                progress.add(progressData);
            }

            @Override
            public void onPostExecute(int value) {
                resultThread.set(Thread.currentThread());
                result.set(value);
            }
        });
        assertEquals(-1, task.startTask());
        TestHost.waitFor(() -> result.get() != null);

        assertEquals(42, (int) result.get());
        assertEquals(List.of(50), progress);
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertEquals(Looper.getMainLooper().getThread(), resultThread.get());
    }
}
