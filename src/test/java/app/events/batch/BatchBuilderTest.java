/*
 * Tests how BatchBuilder cuts stored event rows into upload batches. The first value always goes
 * in. A large length limit closes a batch, and the first batch stops at 100 rows. Ids are listed
 * with trailing commas, and non-map rows are skipped yet still counted.
 */
package app.events.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchBuilderTest {

    /**
     * Builds a row with only the two keys the builder reads: an integer ID and a value of the
     * given length.
     */
    private static Map<String, Object> row(int id, int length) {
        Map<String, Object> row = new HashMap<>();
        row.put("ID", id);
        row.put("value", "x".repeat(length));
        return row;
    }

    private static List<Object> rows(int count, int length) {
        List<Object> rows = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            rows.add(row(i, length));
        }
        return rows;
    }

    @Test
    public void firstValueIsTakenEvenPastTheLimit() {
        // Two 60 KiB values each fill a batch on their own, so they come out one per batch and the
        // third call gives null.
        BatchBuilder builder = new BatchBuilder(rows(2, 60 * 1024));
        assertEquals(60 * 1024, builder.nextBatch().length());
        assertEquals("1,", builder.getIds());
        assertTrue(builder.isFull());
        assertEquals(60 * 1024, builder.nextBatch().length());
        assertEquals("2,", builder.getIds());
        assertNull(builder.nextBatch());
        assertEquals("", builder.getRemainingIds());
    }

    @Test
    public void batchesAreCutAtTheLargeLimitAndRemainingIdsFollow() {
        BatchBuilder builder = new BatchBuilder(rows(3, 20 * 1024));
        // Three 20 KiB values: two fit and the third would pass the limit, so the first batch is
        // 40 KiB. getRemainingIds still lists all three ids, with no trailing comma.
        assertEquals(40 * 1024, builder.nextBatch().length());
        assertEquals("1,2,", builder.getIds());
        assertEquals("1,2,3", builder.getRemainingIds());
    }

    @Test
    public void pastHundredItemsTheSmallLimitApplies() {
        // 150 rows of 200 chars: the first batch stops at 100 rows (20 000 chars), and the other
        // 50 (10 000 chars) make the second, after which hasNext is false.
        BatchBuilder builder = new BatchBuilder(rows(150, 200));
        assertEquals(100 * 200, builder.nextBatch().length());
        assertEquals(100, builder.getLastBatchSize());
        assertEquals(50 * 200, builder.nextBatch().length());
        assertFalse(builder.hasNext());
    }

    @Test
    public void nonMapRowsAreSkipped() {
        List<Object> rows = rows(2, 10);
        // The string sits between rows 1 and 2. It adds nothing to the value or ids, but it counts
        // in getLastBatchSize, which gives 3.
        rows.add(1, "not a row");
        BatchBuilder builder = new BatchBuilder(rows);
        assertEquals(20, builder.nextBatch().length());
        assertEquals("1,2,", builder.getIds());
        assertEquals(3, builder.getLastBatchSize());
    }
}
