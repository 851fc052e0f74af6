/*
 * Told the name of a table after it changes. AppCore's observer on the events table starts an
 * upload pass.
 */
package app.sdk.core.db.observer;

public interface DbObserver {
    void onTableChanged(String table);
}
