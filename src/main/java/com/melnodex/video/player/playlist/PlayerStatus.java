/*
 * Lists the player states as plain enum constants with no fields.
 */
package com.melnodex.video.player.playlist;

/**
 * 播放器的状态
 *
 */
public enum PlayerStatus {
    ADSHOW, STOPPED, PAUSED, PLAYING, BUFFERING, PREPAREING, PREPARED, TRACKEND, SEEKING, DLOADCOMPELETE, ERROR, COMPLETED
}
