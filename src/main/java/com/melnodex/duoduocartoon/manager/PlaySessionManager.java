package com.melnodex.duoduocartoon.manager;

/**
 * The video page's play session; it holds nothing that outlives the page.
 */
public class PlaySessionManager {
    private static final PlaySessionManager INSTANCE = new PlaySessionManager();

    public static PlaySessionManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
