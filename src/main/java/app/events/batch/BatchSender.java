/*
 * Takes lists of event rows, counts them as pending, and on one worker thread splits each list
 * through BatchBuilder into batches posted to the server URL plus /events. A batch is retried
 * until it gets a 200, the builder's retry or attempt limits stop it, or the callback reports no
 * connection. Every non-empty batch's outcome goes to the callback. setCallback must run before
 * the first submit.
 */
package app.events.batch;

import com.zaltavik.analysis.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.sdk.core.net.HttpHelper;
import app.sdk.core.runtime.AppCore;

/**
 * Posts event rows to the collector in batches, on its own worker thread.
 */
public class BatchSender {
    public static final int MAX_PENDING = 16;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicInteger pendingCount = new AtomicInteger();
    private UploadCallbackHolder callback;

    public void setCallback(UploadCallbackHolder callback) {
        this.callback = callback;
    }

    /** Row lists submitted and not yet sent. */
    public int getPendingCount() {
        return pendingCount.get();
    }

    /** More row lists wait than the uploader should add to. */
    public boolean isBusy() {
        // Busy from the 17th waiting list on: 17 > 16.
        return pendingCount.get() > MAX_PENDING;
    }

    public void submit(final List<Map<String, Object>> rows) {
        // Counted before queuing, so getPendingCount includes lists not yet started. The finally
        // undoes the count even if send throws.
        pendingCount.incrementAndGet();
        executor.execute(() -> {
            try {
                send(new BatchBuilder(rows));
            } finally {
                pendingCount.decrementAndGet();
            }
        });
    }

    /** Stops at the first batch that is not delivered; that report covers the rows after it. */
    private void send(BatchBuilder builder) {
        String url = AppCore.getInstance().getServerUrl() + "/events";
        String content;
        while ((content = builder.nextBatch()) != null) {
            // Empty batches are skipped and not reported.
            if (content.isEmpty()) {
                continue;
            }
            // The retry count restarts for each batch. Send attempts are never reset here, so they
            // keep adding up across the builder's batches.
            builder.resetRetryCount();
            boolean delivered = false;
            // An offline check before each try ends the loop undelivered, and the batch is then
            // reported as failed.
            while (!delivered && builder.canRetry() && !builder.hasTooManyAttempts() && callback.isConnected()) {
                builder.incrementSendAttempts();
                try {
                    delivered = HttpHelper.post(url, content).code == 200;
                } catch (IOException e) {
                    LogUtils.logError("event upload failed: " + e.getMessage());
                }
                if (!delivered) {
                    builder.incrementRetryCount();
                }
            }
            callback.sendBatch(builder, delivered);
            if (!delivered) {
                return;
            }
        }
    }
}
