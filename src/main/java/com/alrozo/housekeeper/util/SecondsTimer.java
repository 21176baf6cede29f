/*
 * Counts down whole seconds on a Handler, reporting each remaining value to a TimeCallback and
 * then calling onFinished. Each message schedules the next one a second later, until the remaining
 * time goes negative.
 */
package com.alrozo.housekeeper.util;

import android.os.Handler;
import android.os.Message;

import com.alrozo.housekeeper.interfaces.TimeCallback;

public class SecondsTimer {

    public final static int TIME_SIXTY_SECOND = 60;

    private final long INTERVAL = 1000;
    private long leftTime;
    private TimeCallback timeCallback;

    public SecondsTimer(TimeCallback timeCallback) {
        this.timeCallback = timeCallback;
    }

    public SecondsTimer(TimeCallback timeCallback, int leftSeconds) {
        this.timeCallback = timeCallback;
        this.leftTime = leftSeconds * 1000L;

    }

    public void start() {
        // A zero or negative remainder restarts at 60 seconds; this covers a new timer, a finished
        // one, or one built with 0 seconds. cancel() keeps leftTime, so start() after it resumes.
        if (leftTime <= 0)
            this.leftTime = TIME_SIXTY_SECOND * 1000;
        handler.sendEmptyMessage(0);
    }

    public void cancel() {
        handler.removeMessages(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // From 60000 ms this ticks 60, 59, ... 0. Then leftTime is -1000, and the next message
            // calls onFinished one second after the 0 tick.
            if (leftTime >= 0) {
                timeCallback.onTick((int) (leftTime / 1000));
                this.sendEmptyMessageDelayed(0, INTERVAL);
                leftTime -= INTERVAL;
            } else {
                timeCallback.onFinished();
            }
            super.handleMessage(msg);
        }
    };
}
