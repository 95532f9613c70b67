/*
 * Runs a hot-list fetch on the io scheduler and reports the result to the view on the main thread.
 * loadHotList passes the page to the current HotListSource, then calls showData on success or
 * showError on failure, skipping both once the view is detached. resetSource swaps in a new
 * HotListFetcher, dropping the old one's paging and recommendation state.
 */
package com.melnodex.duoduocartoon.home.cartoon.hotlist;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.duoduocartoon.adconfig.PagedItems;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CartoonPresenter extends BasePresenter<CartoonView> {
    private static final String TAG = "CartoonPresenter";

    private HotListSource source = new HotListFetcher();

    public void loadHotList(final PagedItems page) {

        // The emitted string only starts the chain; map ignores it.
        Observable.just("gethotlist").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                boolean success = source.load(page);
                return success;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if(aBoolean){
                    if(!detached) {
                        getView().showData();
                    }
                }else{
                    if(!detached){
                        getView().showError();
                    }
                }
            }
        });

    }

    public void resetSource(){
        source = new HotListFetcher();
    }
}
