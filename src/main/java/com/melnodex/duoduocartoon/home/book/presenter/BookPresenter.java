/*
 * Runs a book page fetch off the main thread and reports the result to the attached view.
 * loadBooks hands the caller's holder to a BookLoader on RxJava's io scheduler. It then switches
 * to the main thread and calls onLoadFinished when the fetch returns true or onLoadFailed4 when it
 * returns false. Neither callback is made once the presenter is detached.
 */
package com.melnodex.duoduocartoon.home.book.presenter;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.Observable;

public class BookPresenter<T extends BookView> extends BasePresenter<T> {
    private static final String TAG = "BookPresenter";
    private BookLoader loader;

    public BookPresenter() {
        this.loader = new NetBookLoader();
    }

    public void loadBooks(final BaseBean<BookBean> bean) {
        // The empty string only seeds the chain and its value is ignored; because of subscribeOn,
        // the map step and its blocking fetch run on an io thread.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return loader.fetchPage(bean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // Checked on the main thread, after observeOn, so the view callbacks run
                        // on the UI thread.
                        if (result) {
                            if (!detached) {
                                getView().onLoadFinished();
                            }
                        } else {
                            if (!detached) {
                                getView().onLoadFailed4();
                            }
                        }
                    }
                });
    }
}
