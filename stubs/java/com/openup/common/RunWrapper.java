/*
 * Replacement of the ads SDK's outside base library, which no registry here serves: only the
 * members the SDK calls, written from its calls.
 */
package com.openup.common;

/** A Runnable with a name, for logs. */
public abstract class RunWrapper implements Runnable {
    private final String name;

    public RunWrapper(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
