/*
 * Fetches one page of games into the caller's list, returning true on success.
 */
package com.melnodex.duoduocartoon.business.gamelist.presenter;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;

public interface GameLoader {
    boolean loadPage(DuoList<CommonBean> games, int gameId);
}
