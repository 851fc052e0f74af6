/*
 * Measures foreground time with a single-thread scheduled executor. onResume records the
 * elapsed-realtime start and schedules LogTA02(true) every 300 seconds after a 5-second delay.
 * onPause calls LogTA02(false) once if getIntervalTime() exceeds 1, then shuts the executor down.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DurationSEServiceImpl extends AbsDuration {
    private ScheduledExecutorService sSeService;

    @Override
    public void cancelSchedule() {
        try {
            if (null != sSeService) {
                // shutdownNow and null are both needed: a shut-down executor rejects new tasks, so
                // the next startSchedule must create a fresh one.
                sSeService.shutdownNow();
                sSeService = null;
            } else {
                LogUtils.logInnerError("inner error : sSeService  inconrrect,is null");
            }
        } catch (Throwable e) {
            LogUtils.logInnerError("inner error :cancelSchedule has error: " + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        if (getIntervalTime() > 1) LogTA02(false);
        cancelSchedule();
    }

    @Override
    public void onResume() {
        // elapsedRealtime is unaffected by wall-clock changes.
        resumeTime = SystemClock.elapsedRealtime();
        startSchedule(300);
    }

    @Override
    public void startSchedule(int timerIntervalTime) {
        if (null == sSeService) {
            sSeService = Executors.newSingleThreadScheduledExecutor();
        }
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                LogTA02(true);
            }
        };
        // Calling this again without cancelSchedule adds another periodic task to the same
        // executor.
        sSeService.scheduleAtFixedRate(runner, 5, timerIntervalTime, TimeUnit.SECONDS);
    }


}
