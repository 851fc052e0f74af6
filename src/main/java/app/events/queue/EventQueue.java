/*
 * Base for request queues that are served on a HandlerThread named after the subclass, with
 * mHandler used to post work there. Each call on the list is synchronized by itself. The explicit
 * lock lets a subclass group several calls, such as a trim followed by an add. running and
 * scheduled are public volatile flags that subclasses manage; this class never sets them.
 */
package app.events.queue;

import android.os.Handler;
import android.os.HandlerThread;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A queue of requests served on its own handler thread.
 */
public class EventQueue<T> {
    /** The most requests kept; older ones are dropped first. */
    private static final int MAX_SIZE = 32;

    public final List<T> queue = Collections.synchronizedList(new ArrayList<T>());
    public volatile boolean running;
    public volatile boolean scheduled;
    protected final Handler mHandler;
    private final ReentrantLock mLock = new ReentrantLock();

    public EventQueue() {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        mLock.unlock();
    }

    protected void trimQueue() {
        lock();
        try {
            // Removes from the front until fewer than 32 remain. With 32 items one is dropped, and
            // the next add brings the count back to 32.
            while (queue.size() >= MAX_SIZE) {
                queue.remove(0);
            }
        } finally {
            unlock();
        }
    }

    /** Called after a request was added; it leaves running and scheduled as they are. */
    protected void notifyQueueChanged() {
        if (ALYSDKConstant.DEBUG) {
            LogUtils.debug(getClass().getSimpleName() + " queue size: " + queue.size());
        }
    }
}
