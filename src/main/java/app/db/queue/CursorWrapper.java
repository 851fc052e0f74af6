/*
 * Wraps an Android Cursor so that callers read rows through accessors that check for a missing
 * cursor and unknown columns, returning null, 0, -1 or a given default instead of throwing. close
 * releases the cursor and drops the reference, so every later call sees no cursor and returns its
 * default.
 */
package app.db.queue;

import android.database.Cursor;

public class CursorWrapper {
    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean hasNext() {
        try {
            // Returns true only while a cursor is set, still open and not past its last row.
            // Callers position it with moveToFirst, then read and call moveToNext until this turns
            // false.
            return cursor != null && !cursor.isClosed() && !cursor.isAfterLast();
        } catch (Throwable t) {
            // A failure while probing closes the cursor before rethrowing, so the wrapper is left
            // holding no cursor.
            close();
            throw new RuntimeException(t);
        }
    }

    public void moveToFirst() {
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    public void moveToNext() {
        if (cursor != null) {
            cursor.moveToNext();
        }
    }

    public int getColumnCount() {
        return cursor != null ? cursor.getColumnCount() : 0;
    }

    public String getString(int columnIndex) {
        // An index outside 0..count-1 yields null rather than an exception from the cursor.
        if (cursor != null && columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
            return cursor.getString(columnIndex);
        }
        return null;
    }

    public int getCount() {
        if (cursor != null) {
            // A closed cursor reports 0 rows instead of throwing.
            if (!cursor.isClosed()) {
                return cursor.getCount();
            }
            return 0;
        }
        return 0;
    }

    public void close() {
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignore) {
            } finally {
                // The reference is cleared in finally, so even when close throws, later calls find
                // no cursor and return defaults.
                cursor = null;
            }
        }
    }

    public int getInt(String columnName) {
        // -1 is the result when there is no cursor or the column name is not found.
        return getInt(columnName, -1);
    }

    public int getInt(int columnIndex) {
        return getInt(columnIndex, -1);
    }

    public String getString(String columnName) {
        if (cursor != null && columnName != null) {
            // getColumnIndex gives -1 for an unknown name, so that case falls through to null.
            int col = cursor.getColumnIndex(columnName);
            if (col >= 0) {
                return cursor.getString(col);
            }
        }
        return null;
    }

    public long getLong(String columnName, long dft) {
        if (cursor != null && columnName != null) {
            int col = cursor.getColumnIndex(columnName);
            return col >= 0 ? cursor.getLong(col) : dft;
        }
        return dft;
    }

    public int getInt(String columnName, int dft) {
        if (cursor != null && columnName != null) {
            int col = cursor.getColumnIndex(columnName);
            return col >= 0 ? cursor.getInt(col) : dft;
        }
        return dft;
    }

    public int getInt(int columnIndex, int dft) {
        return cursor != null && columnIndex >= 0 && columnIndex < cursor.getColumnCount() ? cursor.getInt(columnIndex) : dft;
    }
}
