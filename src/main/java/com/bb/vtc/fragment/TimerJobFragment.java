/*
 * Base for fragments that repeat doTimerJob every timerInterval milliseconds, 5000 by default, on
 * the looper of the thread that creates the fragment. startDoTimerJob runs the job at once and
 * each run schedules the next. endDoTimerJob, also called from onPause, removes the pending run to
 * stop the cycle.
 */
package com.bb.vtc.fragment;

import android.os.Handler;

import com.bb.corelib.util.LogUtil;

public abstract class TimerJobFragment extends BaseFragment {
    protected int timerInterval = 5000;
    protected Handler timerHandler = new Handler();
    protected boolean isBusy;

    protected Runnable doTimerJobRunner = new Runnable() {
        @Override
        public void run() {
            try {
                doTimerJob();
            } finally {
                // The next run is scheduled in finally, so the loop continues even when doTimerJob
                // throws.
                timerHandler.postDelayed(doTimerJobRunner, timerInterval);
            }
        }
    };

    protected abstract void doTimerJob();

    protected void startDoTimerJob() {
        LogUtil.d(getClass(), "Start timer job");
        // Removing any pending run before starting keeps repeated starts from running two loops at
        // once.
        timerHandler.removeCallbacks(doTimerJobRunner);
        doTimerJobRunner.run();
    }

    protected void endDoTimerJob() {
        LogUtil.d(getClass(), "End timer job");
        timerHandler.removeCallbacks(doTimerJobRunner);
    }

    @Override
    public void onPause() {
        super.onPause();
        endDoTimerJob();
    }
}
