/*
 * Checks that every entry of the string table is non-null and non-empty.
 */
package com.ms.sdk.string;

/**
 * The SDK's string table. It holds no entries here.
 */
public class AdsStrTable {
    private static final String[] VALUES = {};

    /** False when any entry is empty. */
    public static boolean freshValues() {
        // With no entries the loop never runs, so freshValues returns true.
        for (String value : VALUES) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
