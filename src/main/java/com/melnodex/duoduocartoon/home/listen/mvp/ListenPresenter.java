/*
 * Moves the listen model's blocking load onto the RxJava IO scheduler and hands the boolean result
 * back on the Android main thread. There the view is told to show the list on success or an error
 * otherwise. The same list object is passed through to the model, so the view reads the appended
 * items from it.
 */
package com.melnodex.duoduocartoon.home.listen.mvp;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ListenPresenter extends BasePresenter<ListenView> {

    private static final String TAG = "ListenPresenter";
    private ListenModel model;

    public ListenPresenter() {
        model = new ListenModelImpl();
    }

    public void loadListen(final DuoList<CommonBean> list) {
        // The emitted empty string only serves to start the chain; map ignores it and runs the
        // load on the IO thread chosen by subscribeOn.
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return model.load(list);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isOK) {
                if(isOK){
                    // The load can finish after the view has gone, so each view call is skipped
                    // once the presenter is detached.
                    if (!detached) {
                        getView().showList();
                    }
                } else {
                    if (!detached) {
                        getView().showError();
                    }
                }
            }
        });

    }

}
