/*
 * Event carrying a type code, TYPE_SHOW or TYPE_DISMISS, that is set once in the constructor.
 */
package com.melnodex.duoduocartoon.event;

public class LoadingEvent {
    public static final int TYPE_SHOW = 101;
    public static final int TYPE_DISMISS = 102;
    int type;

    public LoadingEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
