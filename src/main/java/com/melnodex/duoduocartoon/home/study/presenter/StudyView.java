/*
 * View callbacks for study loads; StudyPresenter calls only onLoadSuccess and onLoadFailed6.
 */
package com.melnodex.duoduocartoon.home.study.presenter;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface StudyView extends MvpView {
    void onLoadSuccess();

    void onLoadFailed6();

    void onLoadStart();
}
