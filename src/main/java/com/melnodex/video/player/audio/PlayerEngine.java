package com.melnodex.video.player.audio;

/**
 * A media engine that reports its events and every state change to a PlayerListener.
 */
public interface PlayerEngine {
    int getState();

    interface PlayerListener {
        void onPrepared(PlayerEngine engine);

        boolean onError(PlayerEngine engine, int what, int extra);

        void onBufferingUpdate(PlayerEngine engine, int percent);

        void onCompletion(PlayerEngine engine);

        void onInfo(PlayerEngine engine, int what, int extra);

        void onVideoSizeChanged(PlayerEngine engine, int width, int height);

        void onStateChanged(PlayerEngine engine);
    }
}
