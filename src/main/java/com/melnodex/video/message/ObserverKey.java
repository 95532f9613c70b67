package com.melnodex.video.message;

/**
 * Keys of the observer groups of MainThreadPoster.
 */
public class ObserverKey {
    public static final int OBSERVER_PLAY = 1;
}
