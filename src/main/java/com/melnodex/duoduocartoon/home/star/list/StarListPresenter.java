/*
 * Runs the star list loader off the main thread and reports the outcome to the attached view.
 */
package com.melnodex.duoduocartoon.home.star.list;


import com.melnodex.duoduocartoon.adconfig.PagedItems;
import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StarListPresenter<T extends StarListView> extends BasePresenter<T> {
    private static final String TAG = "StarPresenter";
    private StarListLoader loader;

    public StarListPresenter() {
        loader = new NetStarListLoader();
    }

    public void loadStars(final PagedItems pagedItems) {
        // The empty string only starts the chain; map runs the blocking loader on an io thread,
        // and the result is observed on the main thread so the view callbacks can touch widgets.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return loader.load(pagedItems);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            // The inherited detached flag is checked on delivery, since the view
                            // may be detached while the load is in flight.
                            if (!detached) {
                                getView().onLoadSucceeded();
                            }
                        } else {
                            if (!detached) {
                                getView().onLoadError();
                            }
                        }
                    }
                });
    }
}
