/*
 * Base for timers that subclasses drive through onResume, onPause and the schedule methods; it
 * measures whole seconds since resumeTime and logs them as an event.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.sdk.ALYAnalysis;

/**
 * Times how long the app stays resumed and reports it as event "TA02".
 */
public abstract class AbsDuration {
    protected volatile long resumeTime;

    public abstract void cancelSchedule();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void startSchedule(int timerIntervalTime);

    /** Whole seconds since resumeTime. */
    protected long getIntervalTime() {
        // Integer division drops the remainder, so 2999 ms gives 2.
        return (SystemClock.elapsedRealtime() - resumeTime) / 1000;
    }

    /**
     * Logs the seconds since resumeTime. A timer report starts the next stretch, so the reports of
     * one resumed stretch add up to its length.
     */
    protected void LogTA02(boolean fromTimer) {
        long seconds = getIntervalTime();
        if (fromTimer) {
            // Advancing by whole seconds only carries the dropped milliseconds into the next
            // report. For example, 2500 ms logs 2 and leaves 500 ms still counted.
            resumeTime += seconds * 1000;
        }
        ALYAnalysis.log("TA02", String.valueOf(seconds));
    }
}
