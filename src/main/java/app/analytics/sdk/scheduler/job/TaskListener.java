/*
 * Callback that TaskScheduler invokes on its handler thread once per interval.
 */
package app.analytics.sdk.scheduler.job;

public interface TaskListener {
    void onTick();
}
