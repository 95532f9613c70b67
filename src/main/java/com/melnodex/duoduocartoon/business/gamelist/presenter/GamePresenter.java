/*
 * Runs the loader on an IO-scheduler thread and delivers its boolean result on the main thread.
 * true calls onLoadMoreDone and false calls onLoadFailed2, each only while the view is still
 * attached.
 */
package com.melnodex.duoduocartoon.business.gamelist.presenter;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;


public class GamePresenter<T extends GameView> extends BasePresenter<T> {
    private GameLoader mLoader;

    public GamePresenter() {
        mLoader = new GameListLoader();
    }

    public void loadGames(final DuoList<CommonBean> games, final int gameId) {
        Observable.just("getgame")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A null loader counts as a failed load and leads to onLoadFailed2.
                        return (mLoader != null && mLoader.loadPage(games, gameId));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean genert) {
                        if (genert) {
                            // The detached check keeps a result that arrives after the view is
                            // detached from reaching it.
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
