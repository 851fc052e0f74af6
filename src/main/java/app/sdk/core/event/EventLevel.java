/*
 * Two event priority levels, low and mid.
 */
package app.sdk.core.event;

public enum EventLevel {
    ALYEventLevel_Low_Prority,
    ALYEventLevel_Mid_Prority
}
