/*
 * Shows simulated loading progress on a horizontal bar. A first tick starts a chain of one-step
 * advances that slows with the square of the position and stops at 90% of the maximum. A
 * completion signal replaces that chain with fast three-step advances to the maximum, then resets
 * and hides the bar. Both chains are Handler messages that advance the shared totleIndex.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

public class LoadingProgressbar extends ProgressBar {
    private int totleIndex;
    private float speed;
    private Handler mTimeHandler;
    private static final int WHAT_ATTENUATION = 291;
    private static final int WHAT_FINISH = 292;

    public LoadingProgressbar (Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    private void init() {
        // Handler(Callback) binds to the constructing thread's Looper, so ticks run there. The
        // callback field initializer has already run by this point, so it is not null.
        mTimeHandler = new Handler(callback);
    }

    public void setSchedule(int data) {
        // Only a partial value that arrives while the position is still 0 starts the slow chain;
        // later partial values change nothing.
        if ((data != getMax()) && (totleIndex == 0)) {
            setVisibility(View.VISIBLE);
            // 刷新第一次进度
            mTimeHandler.sendEmptyMessage(WHAT_ATTENUATION);
        }
        if (data == getMax()) {
            // 刷新回收的进度
            mTimeHandler.sendEmptyMessage(WHAT_FINISH);
        }
    }

    public void reset() {
        setProgress(0);
        totleIndex = 0;
        speed = 60f;
    }


    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_ATTENUATION) {
                setProgress(++totleIndex);
                // 速度随进度的平方衰减
                speed = (17000f / totleIndex) / totleIndex;
                if (totleIndex >= getMax() * 0.9) {
                    return false;
                }
                mTimeHandler.sendEmptyMessageDelayed(WHAT_ATTENUATION, (long) (1000f / speed));
            } else if (msg.what == WHAT_FINISH) {
                mTimeHandler.removeMessages(WHAT_ATTENUATION);
                // From 90 with max 100 this gives 93, 96, 99 and then 102, which ends the run
                // about 30 ms after the first finish tick.
                setProgress(totleIndex += 3);
                if (getMax() <= totleIndex) {
                    setProgress(getMax());
                    reset();
                    setVisibility(View.GONE);
                    mTimeHandler.removeMessages(WHAT_FINISH);
                } else {
                    mTimeHandler.sendEmptyMessageDelayed(WHAT_FINISH, 10);
                }
            }
            return false;
        }
    };

}
