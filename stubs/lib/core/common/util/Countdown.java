// Stands in for the maker's base library: Countdown (repeating main-thread timer).
package lib.core.common.util;

import android.os.Handler;
import android.os.Looper;

public class Countdown {
    public interface Listener {
        void onTick(Countdown t);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private long interval;
    private int maxTicks, tickCount;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            if (maxTicks > 0 && tickCount >= maxTicks) running = false;
            else handler.postDelayed(this, interval);
            listener.onTick(Countdown.this);
        }
    };

    public Countdown(Listener listener) {
        this.listener = listener;
    }

    public void start(long intervalMs) {
        start(intervalMs, 0);
    }

    /** Ticks every intervalMs until stop(), or maxTicks times when maxTicks > 0. */
    public void start(long intervalMs, int maxTicks) {
        stop();
        interval = intervalMs;
        this.maxTicks = maxTicks;
        tickCount = 0;
        running = true;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }
}
