/*
 * Posts work to the main looper and keeps groups of observers per int key. attach and detach may
 * run on any thread under the instance lock; post(key, callback) runs the callback on the main
 * thread once per observer attached when the runnable runs, not when post was called.
 */
package com.melnodex.video.message;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.melnodex.video.task.TaskHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on the main thread, and calls the observers attached under a key there.
 */
public class MainThreadPoster {
    private static final MainThreadPoster INSTANCE = new MainThreadPoster();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Observer lists by key; guarded by this object's lock.
     */
    private final SparseArray<List<Object>> observers = new SparseArray<>();

    public static MainThreadPoster getInstance() {
        return INSTANCE;
    }

    public void post(TaskHelper.RequestTask task) {
        handler.post(task);
    }

    public synchronized void attach(int key, Object observer) {
        List<Object> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        // Duplicates are skipped by equals, so one observer is called once per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void detach(int key, Object observer) {
        List<Object> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Calls the callback once for each observer attached under the key, with its observer set.
     */
    public <T> void post(final int key, final Callback<T> callback) {
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<Object> list;
                synchronized (MainThreadPoster.this) {
                    List<Object> l = observers.get(key);
                    // A copy is taken under the lock, so attach or detach from inside a callback
                    // does not disturb this loop.
                    list = l == null ? new ArrayList<>() : new ArrayList<>(l);
                }
                for (Object o : list) {
                    // The same callback object is reused: its observer field is overwritten before
                    // each call and holds the last one afterwards.
                    callback.observer = (T) o;
                    callback.call();
                }
            }
        });
    }

    public abstract static class Callback<T> {
        protected T observer;

        public abstract void call();
    }
}
