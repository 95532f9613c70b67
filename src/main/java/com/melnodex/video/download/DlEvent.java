package com.melnodex.video.download;

/**
 * The ordinal travels in Message.what.
 */
public enum DlEvent {
    STATE_CHANGED, PROGRESS_REPORT, FILELENGTH_REPORT, ERROR
}
