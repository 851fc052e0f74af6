/*
 * Replacement of the ads SDK's outside base library, which no registry here serves: only the
 * members the SDK calls, written from its calls.
 */
package com.openup.common.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseHelper {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void runOnWorkThread(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
