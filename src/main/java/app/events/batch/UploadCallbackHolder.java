/*
 * Implemented by the uploader so BatchSender can report each batch and check connectivity.
 */
package app.events.batch;

public interface UploadCallbackHolder {
    /** Reports one batch: delivered, or not after its tries. */
    void sendBatch(BatchBuilder builder, boolean delivered);

    boolean isConnected();
}
