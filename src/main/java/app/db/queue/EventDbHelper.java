/*
 * SQLiteOpenHelper for the event database at schema version 1. It creates one table whose columns
 * match the INSERT, WHERE and SET pieces in SqlConstants.
 */
package app.db.queue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.sdk.core.constants.SqlConstants;

/** Creates the events table. */
class EventDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "aly_events.db";

    EventDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID autoincrements, so ORDER BY ID ASC follows insertion order. failtime and extra_int
        // start at 0, so SET_FAIL_TIME's extra_int+1 counts failures from zero.
        db.execSQL("CREATE TABLE " + SqlConstants.TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT, sendState INTEGER, value TEXT, appId TEXT, level INTEGER, date INTEGER,"
                + " failtime INTEGER DEFAULT 0, extra_int INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
