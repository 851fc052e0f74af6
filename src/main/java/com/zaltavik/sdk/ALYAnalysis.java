/*
 * Static entry points that forward to the AppCore singleton: init sets it up, and log turns an
 * event into an insert order on its database queue.
 */
package com.zaltavik.sdk;

import android.content.Context;

import app.sdk.core.event.DbRecordFactory;
import app.sdk.core.event.EventLevel;
import app.sdk.core.runtime.AppCore;

/**
 * The analytics SDK's entry points for the host app.
 */
public class ALYAnalysis {

    public static void init(Context context, String pid, String token) {
        AppCore.getInstance().init(context, pid, token);
    }

    public static void log(String eventName, String value) {
        // Every event gets level ALYEventLevel_Mid_Prority, whatever its name.
        AppCore.getInstance().getDbQueue().add(DbRecordFactory.toDbOrder(
                DbRecordFactory.createRecord(eventName, 1, EventLevel.ALYEventLevel_Mid_Prority, value)));
    }
}
