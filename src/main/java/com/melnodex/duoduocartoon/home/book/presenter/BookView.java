package com.melnodex.duoduocartoon.home.book.presenter;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface BookView extends MvpView {
    /**
     * Called after a page was fetched and appended.
     */
    void onLoadFinished();

    /**
     * Called when fetching a page failed.
     */
    void onLoadFailed4();
}
