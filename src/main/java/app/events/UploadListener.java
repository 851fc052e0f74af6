/*
 * Contract of the event uploader: schedule a pass, take its database session, and retry a pending
 * upload.
 */
package app.events;

public interface UploadListener {
    void scheduleUpload();

    void setDbSession(DbSession session);

    void retryPendingUpload();
}
