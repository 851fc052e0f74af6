/*
 * Scheduler listener that retries ConfigLoader.sendInstall on every tick, once a minute.
 */
package app.config;

import app.analytics.sdk.scheduler.job.TaskListener;

/** Tries the install report again on each scheduler tick. */
class DefaultTaskListener implements TaskListener {
    @Override
    public void onTick() {
        ConfigLoader.sendInstall();
    }
}
