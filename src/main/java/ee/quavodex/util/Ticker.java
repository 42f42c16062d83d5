/*
 * Delivers a repeating tick on the main thread. A background thread sleeps for the interval and
 * then posts onTick, with a fixed tick value, to a main-looper Handler, unless a tick has been
 * marked to be skipped. Each thread remembers the stopCount at its start and exits after its
 * current sleep once stop() has been called.
 */
package ee.quavodex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.logging.Logger;

public class Ticker {

    private volatile boolean stopped;
    private volatile boolean skipNextTick;
    /**
     * Incremented by stop(); a running thread compares it with its own snapshot, so a thread from
     * an earlier start still exits even if a new start() has reset stopped to false.
     */
    private volatile int stopCount;
    private Thread thread;
    private volatile TickListener listener;
    private Handler handler;
    private long interval;
    private int tickValue;
    private Logger logger = Logger.forObject(this);

    public interface TickListener {
        void onTick(int tick);
    }

    private void startThread() {
        handler = new Handler(Looper.getMainLooper());
        final int startStopCount = stopCount;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    SystemClock.sleep(interval);
                    if (stopped || stopCount != startStopCount) {
                        break;
                    }
                    // A skipped tick still waits its full interval; the flag is cleared after
                    // every loop pass, so only one tick is dropped per call.
                    if (!skipNextTick) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the tick is delivered, so
                                // setListener(null) also silences ticks that were already posted.
                                if (listener != null) {
                                    listener.onTick(tickValue);
                                }
                            }
                        });
                    }
                    skipNextTick = false;
                }
            }
        });
        thread.start();
    }

    public void setListener(TickListener tickListener) {
        listener = tickListener;
    }

    public void skipNextTick() {
        skipNextTick = true;
    }

    public void start(long interval, int tickValue, TickListener listener) {
        this.interval = interval;
        this.tickValue = tickValue;
        this.listener = listener;
        stopped = false;
        skipNextTick = false;
        startThread();
        logger.log("startTicker, interval: " + interval);
    }


    public void stop() {
        stopped = true;
        stopCount++;
        thread = null;
        logger.log("stopTicker");
    }
}
