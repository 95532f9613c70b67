package com.melnodex.duoduocartoon.business.gamelist.presenter;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.video.data.BeanList;
import com.melnodex.video.data.CommonBean;

import i.e_2;
import i.o.b_2;
import i.o.o;
import i.t.c_2;
import rx.android.d.a;

/**
 * Runs GameLoader page loads and reports each result to the attached GameView.
 */
public class GamePresenter<T extends GameView> extends BasePresenter<T> {
    private GameLoader mLoader;

    public GamePresenter() {
        mLoader = new GameListLoader();
    }

    public void loadGames(final BeanList<CommonBean> games, final int gameId) {
        e_2.W1("getgame")
                .m2(new o<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A null loader counts as a failed load.
                        return (mLoader != null && mLoader.loadPage(games, gameId));
                    }
                })
                .E4(c_2.e())
                .S2(a.a())
                .B4(new b_2<Boolean>() {
                    @Override
                    public void call(Boolean genert) {
                        if (genert) {
                            // The view may have been detached in onDestroy before the result
                            // arrives, so it is only called while still attached.
                            if (!detached) {
                                getView().onLoadMoreDone();
                            }
                        } else {
                            if (!detached) {
                                getView().onLoadFailed2();
                            }
                        }
                    }
                });
    }
}
