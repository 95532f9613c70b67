/*
 * Runs BookDataSource calls off the main thread and reports the outcome to a BookView. Each load
 * wraps the call in Observable.just("") so that map runs on the io scheduler. It then switches to
 * the main thread, where success calls showPage or showDetail and failure calls the matching error
 * method. The data source fills the passed beans in place, so the view reads results from the same
 * objects it handed over. Callbacks are skipped once the detached flag is set.
 */
package com.melnodex.duoduocartoon.business.book.mvp;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.data.gson.BookDetailListBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookPresenter<T extends BookView> extends BasePresenter<T> {

    /**
     * Created with the presenter, so every instance loads through the network implementation.
     */
    private BookDataSource dataSource = new BookRemoteDataSource();

    public void loadDetail(BookDetailListBean bean, long rid) {
        // The emitted empty string only triggers the chain; map ignores its value.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        if (dataSource != null) {
                            return dataSource.loadDetail(bean, rid);
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            // The request may finish after the view has gone, so the flag is
                            // checked before getView is used.
                            if (!detached) {
                                getView().showDetail();
                            }
                        } else {
                            if (!detached) {
                                getView().showDetailError();
                            }
                        }
                    }
                });
    }

    public void loadPage(BaseBean<BookBean> bean) {
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return dataSource.loadPage(bean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            // Same guard as in loadDetail: no view call is made once detached.
                            if (!detached) {
                                getView().showPage();
                            }
                        } else {
                            if (!detached) {
                                getView().showPageError();
                            }

                        }
                    }
                });
    }
}
