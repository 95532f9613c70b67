/*
 * A VideoPlayer that its page can also start directly through play.
 */
package com.melnodex.video.player;

public interface PageVideoPlayer extends VideoPlayer {
    @Override
    void onPagePause();
    @Override
    void onPageResume();
    void play();
}
