/*
 * Callbacks the presenter uses to report page results, plus the load-next trigger.
 */
package com.melnodex.duoduocartoon.business.gamelist.presenter;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface GameView extends MvpView {
    void loadNextPage();

    void onLoadMoreDone();

    void onLoadFailed2();
}
