/*
 * Lets package code read the advertising id last stored in KeyValueStore, which is "" when none
 * was stored.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;

import com.zaltavik.analysis.utils.store.KeyValueStore;

import app.sdk.core.constants.SqlConstants;

class SessionHolder {
    /** The advertising id stored by an earlier fetch, or "". */
    static String fetchCachedGaid(Context context) {
        return KeyValueStore.getString(SqlConstants.KEY_GAID);
    }
}
