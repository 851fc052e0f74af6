/*
 * Splits a list of row maps into batches of concatenated value strings for upload, and tracks the
 * matching row ids as a comma-separated string. Callers loop on hasNext and nextBatch, then read
 * getContent, getIds, isFull and getLastBatchSize for the batch just built. rowIndex is the cursor
 * shared across calls, so each row is consumed once unless a batch stops at it. The retry and
 * send-attempt counters are only kept here for the caller and are never read while building.
 */
package app.events.batch;

import app.sdk.core.constants.SqlConstants;

import java.util.List;
import java.util.Map;

public class BatchBuilder {
    /**
     * Held by reference, not copied; nextBatch clears this same list if building runs out of
     * memory.
     */
    public List rows;
    public int tag;
    private int batchRows;
    private String content;
    /**
     * Limits are measured in string length. Each is halved after an out-of-memory error during
     * append, and reset does not restore them, so later batches keep the smaller cap.
     */
    private int smallLimit = 16 * 1024;
    private int largeLimit = 48 * 1024;
    private int dataSize;

    public BatchBuilder(List entries) {
        rows = entries;
    }

    private int itemCount;
    private boolean full;
    private int rowIndex;
    private int batchCount;
    private String ids;

    private void reset() {
        itemCount = 0;
        dataSize = 0;
        batchRows = 0;
        ids = null;
        content = null;
    }

    private String buildBatch() {
        if (hasNext()) {
            int dataSizeCopy = dataSize;
            int startIndex = rowIndex;
            full = false;
            StringBuilder contentBuilder = new StringBuilder();
            StringBuilder idsBuilder = new StringBuilder();
            boolean success = true;
            // Any ids or content still held go to the front of the new batch; nextBatch calls
            // reset first, which clears both.
            if (ids != null) {
                idsBuilder.append(ids);
                ids = null;
            }
            if (content != null) {
                contentBuilder.append(content);
                content = null;
            }
            int i;
            for (i = startIndex; i < rows.size(); i++) {
                Object row = rows.get(i);
                // Non-map rows and rows without a string value are skipped, but they still count
                // in batchRows, because that count comes from the loop index.
                if (!(row instanceof Map)) {
                    continue;
                }
                Map rowMap = (Map) row;
                String valueStr = getValue(rowMap);
                if (valueStr == null) {
                    continue;
                }
                // The first 100 items are checked against largeLimit, and the first item of a
                // batch (itemCount 1) is always taken even if oversized. Later items use
                // smallLimit with no such exemption. For example, with 40000 characters gathered,
                // a third value of 10000 gives 50000 >= 49152, so the batch is marked full and
                // stops.
                if (itemCount++ < 100) {
                    if (valueStr.length() + dataSizeCopy >= largeLimit && itemCount >= 2) {
                        full = true;
                        break;
                    }
                    success = true;
                    try {
                        contentBuilder.append(valueStr);
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        System.gc();
                        success = false;
                        largeLimit = largeLimit / 2;
                    }
                    // The failed row is neither counted nor consumed, so it is retried under the
                    // halved limit.
                    if (!success) {
                        itemCount--;
                        full = true;
                        break;
                    }
                    dataSizeCopy += valueStr.length();
                    idsBuilder.append(getId(rowMap));
                    idsBuilder.append(",");
                } else {
                    if (valueStr.length() + dataSizeCopy >= smallLimit) {
                        full = true;
                        break;
                    }
                    success = true;
                    try {
                        contentBuilder.append(valueStr);
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        System.gc();
                        success = false;
                        smallLimit = smallLimit / 2;
                    }
                    if (!success) {
                        itemCount--;
                        full = true;
                        break;
                    }
                    dataSizeCopy += valueStr.length();
                    idsBuilder.append(getId(rowMap));
                    idsBuilder.append(",");
                }
            }
            batchCount = batchCount + 1;
            // i is the first row not taken. For startIndex 0 and a stop at row 5, batchRows is 5
            // and row 5 opens the next batch.
            batchRows = i - startIndex;
            rowIndex += batchRows;
            dataSize = dataSizeCopy;
            ids = idsBuilder.toString();
            content = contentBuilder.toString();
        }
        return content;
    }

    private String getValue(Map<String, Object> rowMap) {
        String result;
        if (rowMap != null && rowMap.containsKey(SqlConstants.COLUMN_VALUE)) {
            Object value = rowMap.get(SqlConstants.COLUMN_VALUE);
            if (value instanceof String) {
                result = (String) value;
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    private int getId(Map<String, Object> rowMap) {
        int result;
        // Long ids are narrowed with intValue, so values beyond int range wrap; a missing or
        // other-typed id gives -1.
        if (rowMap != null && rowMap.containsKey(SqlConstants.COLUMN_ID)) {
            Object id = rowMap.get(SqlConstants.COLUMN_ID);
            if (id instanceof Integer) {
                result = (Integer) id;
            } else if (id instanceof Long) {
                result = ((Long) id).intValue();
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isFull() {
        return full;
    }

    private int retryCount;

    public void resetRetryCount() {
        retryCount = 0;
    }

    public boolean canRetry() {
        return retryCount < 3;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public String getIds() {
        return ids;
    }

    public String getContent() {
        return content;
    }

    public int getBatchCount() {
        return batchCount;
    }

    private int sendAttempts;

    public void incrementSendAttempts() {
        sendAttempts++;
    }

    public int getLastBatchSize() {
        return batchRows;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Clears the previous batch first, so getIds and getContent then describe only this batch. On
     * running out of memory, every row is dropped from the shared list, hasNext turns false and
     * null is returned.
     */
    public String nextBatch() {
        String result = null;
        reset();
        try {
            result = buildBatch();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            reset();
            rows.clear();
            System.gc();
        }
        return result;
    }

    /**
     * Returns the current batch ids followed by those of each unconsumed row, and clears the batch
     * ids so they are not reported twice. Rows without an id add -1.
     */
    public String getRemainingIds() {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            builder.append(ids);
            if (!ids.endsWith(",")) {
                builder.append(",");
            }
            ids = null;
        }

        for (int i = rowIndex; i < rows.size(); ++i) {
            Object row = rows.get(i);
            if (row instanceof Map) {
                builder.append(getId((Map) row));
                if (i < rows.size() - 1) {
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    public boolean hasNext() {
        return rows != null && rowIndex < rows.size();
    }

    /**
     * Becomes true on the 129th incrementSendAttempts call; nothing here resets the counter.
     */
    public boolean hasTooManyAttempts() {
        return sendAttempts > 128;
    }

}
