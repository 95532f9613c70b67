/*
 * Callbacks the listen presenter uses to report load success or failure.
 */
package com.melnodex.duoduocartoon.home.listen.mvp;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface ListenView extends MvpView {
    void showList();
    void showError();
}
