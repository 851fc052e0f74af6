/*
 * Stores an access status for each information set in private shared preferences. The key is the
 * set's enum constant name and the value is the status's name. Reads map the stored name back to
 * the enum.
 */
package com.ms.sdk.privacy;

import android.content.Context;

/**
 * Keeps, per information set, whether the app may access it.
 */
public class PrivacyManager {
    private static final String PREFS_NAME = "ms_privacy";

    public enum AccessPrivacyNameEnum {
        AccessPrivacyNameDeviceId,
        AccessPrivacyNameLocation,
        AccessPrivacyNameAppList
    }

    public enum AccessPrivacyInfoStatusEnum {
        AccessPrivacyInfoStatusUnkown,
        AccessPrivacyInfoStatusAccepted,
        AccessPrivacyInfoStatusDenied
    }

    public static void putPrivacyInfo(Context context, AccessPrivacyNameEnum name, AccessPrivacyInfoStatusEnum status) {
        // apply writes to disk later, but the in-memory preferences change at once, so a following
        // getPrivacyInfo sees the new status.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(name.name(), status.name()).apply();
    }

    /** AccessPrivacyInfoStatusUnkown when none was put. */
    public static AccessPrivacyInfoStatusEnum getPrivacyInfo(Context context, AccessPrivacyNameEnum name) {
        String status = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(name.name(), null);
        // valueOf throws IllegalArgumentException for stored text that matches no constant, so
        // renaming a status constant makes earlier stored values unreadable.
        return status == null ? AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown
                : AccessPrivacyInfoStatusEnum.valueOf(status);
    }
}
