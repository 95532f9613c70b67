/*
 * Contract for the controller that drives playback controls. attach binds a VideoPlayer and a
 * SourceType and returns the PlayerView that shows them; the other methods handle layout,
 * orientation, visibility, moving between items and teardown.
 */
package com.melnodex.video.player;

import android.view.View;

import com.melnodex.video.data.SourceType;

public interface PlayerController {
    int getPlayMode();
    void setLayout(boolean isActualVertical, boolean isVideoVertical, float videoAspectRatio, View plugin);

    void setOrientation(int orientation);

    void next();

    void show();

    void hide();

    /**
     * Returns the PlayerView that the player and source type are now bound to.
     */
    PlayerView attach(VideoPlayer player, SourceType book);

    void pause();

    void reset();

    void release();

    void destroy();

    // Activity.setProgress(int) is final, so the host cannot take that name.
    void playIndex(int index);
}
