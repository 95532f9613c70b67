/*
 * Callbacks through which the hot-list presenter reports a load's outcome.
 */
package com.melnodex.duoduocartoon.home.cartoon.hotlist;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface CartoonView extends MvpView {
    void showError();
    void showData();
    void hideLoading();
}
