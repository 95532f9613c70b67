// Stands in for the maker's base library: TaskExecutor (background executor; runOnMainThread).
package lib.common.core.task;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.core.base.CoreLib;

public class TaskExecutor {
    public enum Priority {NORMAL, IMMEDIATELY}

    public enum Queue {NET}

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Priority p, Runnable r) {
        pool.execute(r);
    }

    public static void execute(Queue q, Runnable r) {
        pool.execute(r);
    }

    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else CoreLib.getMainHandler().post(r);
    }
}
