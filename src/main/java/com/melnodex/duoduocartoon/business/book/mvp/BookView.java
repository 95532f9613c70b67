/*
 * Callbacks that BookPresenter invokes on the main thread after each page or detail load.
 */
package com.melnodex.duoduocartoon.business.book.mvp;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface BookView extends MvpView {

    void showDetail();

    void showPage();

    void showDetailError();

    void showPageError();
}
