package com.melnodex.video.observer;

/**
 * Told on the main thread when the audio play state or mode changes.
 */
public interface PlayObserver {
    void onPlayChanged(boolean isHeadSet);
}
