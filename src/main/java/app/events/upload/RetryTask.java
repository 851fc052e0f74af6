/*
 * Runnable wrapper so that a new upload pass can be posted to a handler or an executor.
 */
package app.events.upload;

/** Schedules the next upload pass. */
class RetryTask implements Runnable {
    final EventUploader uploader;

    RetryTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.scheduleUpload();
    }
}
