/*
 * Callbacks through which a presenter reports the outcome of a star list load.
 */
package com.melnodex.duoduocartoon.home.star.list;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface StarListView extends MvpView {
    void onLoadSucceeded();
    void onLoadFinished();
    void onLoadError();
}
