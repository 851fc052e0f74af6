/*
 * Plain holder for one event row's fields before they are inserted.
 */
package app.sdk.core.event;

/** One event row before it is written. */
public class DbRecord {
    public String appId;
    public String key;
    public String value;
    public int sendState;
    public int level;
    public long timestamp;
}
