/*
 * The states a download can be in; DlInfo.state holds one.
 */
package com.melnodex.video.download;

public enum DlState {
    DOWNLODING, COMPELETED, PAUSE, FAILED, DELET, WAITING
}
