package com.melnodex.video.download;

/**
 * The ordinal travels in Message.arg1 of an ERROR message.
 */
public enum DlError {
    NETWORK_UNAVAILABLE, NOT_ENOUGH_SPACE, PARAM_ERROR, FILE_NOT_FOUND, FILE_IO_ERROR,
    OPEN_CONNECTION_ERROR, PROTOCOL_ERROR, GET_NETSTREAM_ERROR, DOWNLOAD_IO_ERROR, DOWNLOAD_WEB_ERROR
}
