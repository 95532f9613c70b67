package com.melnodex.duoduocartoon.home.study.presenter;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.video.data.BeanList;
import com.melnodex.video.data.CommonBean;

import i.e_2;
import i.o.o;

import java.util.List;

/**
 * Runs each data-source call in the chain below and forwards the boolean result to the view.
 */
public class StudyPresenter<T extends StudyView> extends BasePresenter<T> {

    public static final String TAG = "StudyPresenter";

    private StudyDataSource dataSource;

    public StudyPresenter() {
        dataSource = new RemoteStudyDataSource();
    }

    public void loadRecommend(final BeanList<CommonBean> data, final List<String> installApps) {
        e_2.W1("recapp").m2(new o<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // With no data source the load simply counts as failed.
                return dataSource == null ? false : dataSource.loadRecommend(data, installApps);
            }
        }).E4(i.t.c_2.e()).S2(rx.android.d.a.a()).B4(new i.o.b_2<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The detached check keeps results that arrive after the view is gone from
                // reaching it.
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

    public void loadGame(final BeanList<CommonBean> data) {
        e_2.W1("getgame").m2(new o<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return dataSource == null ? false : dataSource.loadGame(data);
            }
        }).E4(i.t.c_2.e()).S2(rx.android.d.a.a()).B4(new i.o.b_2<Boolean>() {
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
