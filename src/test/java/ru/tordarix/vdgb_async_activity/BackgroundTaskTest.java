/*
 * Checks BackgroundTask and the two async fragment bases in this package. The BackgroundTask tests
 * record which thread runs each callback. They also use a latch to hold a second run back, showing
 * that the first run's result arrives without waiting for it. The fragment test hosts a support
 * fragment and a platform fragment with identical work in one activity. It drives both through a
 * failure, a retry and two recreations, and reads each state from the text view the fragment
 * builds. The static sFail flag switches both fragments between failing and succeeding.
 */
package ru.tordarix.vdgb_async_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ru.tordarix.vdgb_baseobjects.Response;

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
        // waitFor pumps the main looper, which is where the result is posted.
        TestHost.waitFor(() -> result.get() != null);

        assertEquals(42, (int) result.get());
        assertEquals(List.of(50), progress);
        // assertNotSame compares thread identity, so the work must not have run on the main
        // thread.
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertEquals(Looper.getMainLooper().getThread(), resultThread.get());
    }

    @Test
    public void resultArrivesWhileTheNextRunStillWorks() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Holds the second run inside doInBackground until it is counted down, so its result
        // cannot arrive before the first one.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean secondDone = new AtomicBoolean();
        // Starts as true, so the assertion below also fails if the first result never arrives to
        // set it.
        AtomicBoolean secondDoneAtFirstResult = new AtomicBoolean(true);
        List<Integer> results = new CopyOnWriteArrayList<>();
        BackgroundTask task = BackgroundTask.newInstance(new BackgroundTask.TaskCallbacks() {
            @Override
            public int doInBackground(BackgroundTask.AsyncProgress asyncProgress) {
                int run = runs.incrementAndGet();
                if (run == 2) {
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    secondDone.set(true);
                }
                return run;
            }

            @Override
            public void onPostExecute(int result) {
                if (result == 1) secondDoneAtFirstResult.set(secondDone.get());
                results.add(result);
            }
        });
        // Two runs are started back to back. The loop below waits up to about 2 seconds (200 × 10
        // ms) for both to enter doInBackground.
        task.startTask();
        task.startTask();
        for (int i = 0; i < 200 && runs.get() < 2; i++) Thread.sleep(10);
        // The first result must arrive while the second run is still blocked on the latch.
        TestHost.waitFor(() -> results.contains(1));
        assertFalse(secondDoneAtFirstResult.get());
        release.countDown();
        // After the release, results must be exactly 1 then 2, in that order.
        TestHost.waitFor(() -> results.equals(List.of(1, 2)));
    }

    private static TextView text(ViewGroup container, String text) {
        TextView view = new TextView(container.getContext());
        view.setText(text);
        return view;
    }

    private static boolean shows(View view, String text) {
        // A null view counts as not showing, because getView is null before a fragment has created
        // its view.
        return view != null && TestHost.findView(view, TextView.class, t -> text.equals(t.getText().toString())) != null;
    }

    private static Response work(boolean fail) {
        try {
            // The work takes 300 ms, long enough that a recreation started right after run()
            // happens while it is still working.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Code 11 with its message is the failure case, which the fragments show through their
        // error view.
        return fail ? Response.newInstance(11, "ошибка") : Response.newOk("получено");
    }

    /** Work that fails while sFail is set. */
    public static class Work extends AsyncParamFragmentSupportV4<String, Integer, Response> {
        /**
         * volatile because backgroundTask reads it on a worker thread while the test thread writes
         * it.
         */
        static volatile boolean sFail;

        public Work() {
            setHasBackgroundWork(true);
        }

        void run() {
            setHasBackgroundWork(true);
            startTask();
        }

        @Override
        protected Response createResponse(int code, String text) {
            return Response.newInstance(code, text);
        }

        @Override
        protected Response backgroundTask() {
            return work(sFail);
        }

        @Override
        protected View onCreatePreview(LayoutInflater inflater, ViewGroup container) {
            return text(container, "ожидание");
        }

        @Override
        protected View onCreateMainView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // "готово" marks the main view built without a response; the test expects it after
            // recreation once a run has finished.
            return text(container, "готово");
        }

        /**
         * Built from the response's message, so a successful run shows "получено".
         */
        @Override
        protected View onCreateMainView(LayoutInflater inflater, ViewGroup container, Bundle state, Response data) {
            return text(container, data.getMessage());
        }

        @Override
        protected View onCreateErrorView(LayoutInflater inflater, ViewGroup container, Response error) {
            return text(container, error.getMessage());
        }
    }

    /** The same work in a platform fragment. */
    public static class PlatformWork extends AsyncParamFragment<String, Integer, Response> {
        public PlatformWork() {
            setHasBackgroundWork(true);
        }

        void run() {
            setHasBackgroundWork(true);
            startTask();
        }

        @Override
        protected Response createResponse(int code, String text) {
            return Response.newInstance(code, text);
        }

        @Override
        protected Response backgroundTask() {
            // Reads Work's flag, so one assignment switches both fragments.
            return work(Work.sFail);
        }

        @Override
        protected View onCreatePreview(LayoutInflater inflater, ViewGroup container) {
            return text(container, "ожидание");
        }

        @Override
        protected View onCreateMainView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return text(container, "готово");
        }

        @Override
        protected View onCreateMainView(LayoutInflater inflater, ViewGroup container, Bundle state, Response data) {
            return text(container, data.getMessage());
        }

        @Override
        protected View onCreateErrorView(LayoutInflater inflater, ViewGroup container, Response error) {
            return text(container, error.getMessage());
        }
    }

    /**
     * A failed run, a retry, recreation after it, and recreation while a run works: the old error
     * is gone, the interrupted run starts again.
     */
    @Test
    public void paramFragmentsKeepTheirWorkAcrossRecreation() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Work work = new Work();
        PlatformWork platform = new PlatformWork();
        Work.sFail = true;
        // The support fragment is added at once with commitNow. The platform transaction is
        // committed and then executed explicitly with executePendingTransactions.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, work).commitNow();
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, platform).commit();
        controller.get().getFragmentManager().executePendingTransactions();
        // With sFail set, both fragments are expected to start their work on being added and to
        // show the error message.
        TestHost.waitFor(() -> shows(work.getView(), "ошибка") && shows(platform.getView(), "ошибка"));

        Work.sFail = false;
        // A retry after the failure, which now succeeds.
        work.run();
        platform.run();
        TestHost.waitFor(() -> shows(work.getView(), "получено") && shows(platform.getView(), "получено"));
        controller.recreate();
        // The old fragment references are read after recreation, so this check passes only if
        // those instances carry across it. After a finished run they must show the plain main
        // view, not the old result.
        TestHost.waitFor(() -> shows(work.getView(), "готово") && shows(platform.getView(), "готово"));

        // New runs are started and the activity is recreated while the 300 ms of work is in
        // progress. The interrupted runs must start again and end on the success view.
        work.run();
        platform.run();
        controller.recreate();
        TestHost.waitFor(() -> shows(work.getView(), "получено") && shows(platform.getView(), "получено"));
    }
}
