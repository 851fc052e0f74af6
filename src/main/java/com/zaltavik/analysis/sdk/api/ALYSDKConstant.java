/*
 * A single global debug switch, mutable and off by default.
 */
package com.zaltavik.analysis.sdk.api;

public class ALYSDKConstant {
    /** Turns on the SDK's debug logs. */
    public static boolean DEBUG = false;
}
