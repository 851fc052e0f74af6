/*
 * Upload request stamped with the wall-clock time of its creation, in milliseconds.
 */
package app.events.upload;

/** One upload request. */
public class EventRecord {
    public long requestTime;

    public static EventRecord create() {
        EventRecord record = new EventRecord();
        record.requestTime = System.currentTimeMillis();
        return record;
    }
}
