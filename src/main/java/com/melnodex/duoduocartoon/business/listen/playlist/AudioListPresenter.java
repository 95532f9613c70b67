/*
 * Runs the two audio-list loads off the main thread and reports the outcome to the attached view.
 * Each method wraps a blocking AudioListSource call in an Observable that runs on the RxJava IO
 * scheduler, then delivers the boolean result on the Android main thread. There the matching
 * success or failure callback is invoked only while the presenter's detached flag is false. The
 * callbacks carry no data, so the loaded items are seen only through the DuoList the caller passed
 * in, which the source fills in place.
 */
package com.melnodex.duoduocartoon.business.listen.playlist;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioListPresenter<T extends AudioListView> extends BasePresenter<T> {

    /**
     * Fixed to the remote implementation; the null checks below send a missing source down the
     * failure path.
     */
    private AudioListSource source = new AudioListRemoteSource();

    public void loadNextPage(final DuoList<CommonBean> container) {
        // The empty string only seeds the chain so that map runs the blocking call on the IO
        // thread chosen by subscribeOn.
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (source != null) {
                    return source.loadMore(container);
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSuccess) {
                // The map step returns only true, false or the source's primitive result, never
                // null, so unboxing here cannot fail.
                if (isSuccess) {
                    // Skipped after the view detaches, so a load that finishes late does not touch
                    // a view that is gone.
                    if (!detached) {
                        getView().onLoadSuccess();
                    }
                } else {
                    if (!detached) {
                        getView().onLoadFailed();
                    }
                }
            }
        });
    }

    public void loadAlbumPage(final DuoList<CommonBean> container, final int albumId) {
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                if (source != null) {
                    // The album id goes unchanged to the source; the same container is filled page
                    // by page across calls.
                    return source.loadAlbum(container, albumId);
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSuccess) {
                if (isSuccess) {
                    if (!detached) {
                        getView().onAlbumSuccess();
                    }
                } else {
                    if (!detached) {
                        getView().onAlbumFailed();
                    }
                }
            }
        });
    }

}
