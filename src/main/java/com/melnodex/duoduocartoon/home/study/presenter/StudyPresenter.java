/*
 * Runs StudyDataSource loads off the main thread and reports the outcome to the view. Each load
 * wraps the data source call in an Observable mapped on Schedulers.io, then observes on the
 * Android main thread. There a true result calls onLoadSuccess and false calls onLoadFailed6, and
 * both are skipped once the presenter is detached. The caller's DuoList is filled on the io thread
 * before the callback runs.
 */
package com.melnodex.duoduocartoon.home.study.presenter;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;


import java.util.List;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StudyPresenter<T extends StudyView> extends BasePresenter<T> {

    public static final String TAG = "StudyPresenter";

    private StudyDataSource dataSource;

    /**
     * Always uses the remote source, and nothing in this class replaces it.
     */
    public StudyPresenter() {
        dataSource = new RemoteStudyDataSource();
    }

    public void loadRecommend(final DuoList<CommonBean> data, final List<String> installApps) {
        // The emitted string is ignored by map; it only starts the chain.
        Observable.just("recapp").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // A null dataSource counts as a failure.
                return dataSource == null ? false : dataSource.loadRecommend(data, installApps);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean == true) {
                    if (!detached) {
                        getView().onLoadSuccess();
                    }
                } else {
                    if (!detached) {
                        getView().onLoadFailed6();
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadRecommend, fetching the page recorded in data.
     */
    public void loadGame(final DuoList<CommonBean> data) {
        Observable.just("getgame").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return dataSource == null ? false : dataSource.loadGame(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean == true) {
                    if (!detached) {
                        getView().onLoadSuccess();
                    }
                } else {
                    if (!detached) {
                        getView().onLoadFailed6();
                    }
                }
            }
        });
    }

}
