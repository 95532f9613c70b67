package com.melnodex.video.task;

public class TaskHelper {

    /**
     * A unit of background work queued on TaskExecutor; run() does call().
     */
    public static abstract class RequestTask implements Runnable {
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }
}
