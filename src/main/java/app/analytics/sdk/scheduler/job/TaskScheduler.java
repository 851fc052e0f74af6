/*
 * Singleton that runs one self-reposting Runnable on its own HandlerThread and calls every
 * registered TaskListener once a minute. Registering the first listener posts the first tick. Each
 * tick reposts itself only while listeners remain, and removing the last listener cancels the
 * pending tick. register and unregister are synchronized on the instance. The tick loops over a
 * copy-on-write list, so a listener added or removed during a callback does not disturb the loop
 * in progress.
 */
package app.analytics.sdk.scheduler.job;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls each registered listener once per interval, on its own thread, until it is unregistered.
 */
public class TaskScheduler {
    /**
     * 60 * 1000 = 60000 ms, so one tick per minute.
     */
    private static final long INTERVAL_MS = 60 * 1000L;
    private static TaskScheduler instance;

    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (TaskListener listener : listeners) {
                listener.onTick();
            }
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    private TaskScheduler() {
        HandlerThread thread = new HandlerThread("TaskScheduler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public synchronized void register(TaskListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Only the transition from zero to one listener posts a tick, so a second registration
        // cannot start a second chain.
        if (listeners.size() == 1) {
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public synchronized void unregister(TaskListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }
}
