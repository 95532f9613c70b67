/*
 * Loads search hot keys and keyword search results in the background and hands them to the
 * attached view. Each method runs its SearchSource call on the RxJava IO scheduler, switches to
 * the Android main thread, and passes a non-null result to the view's result callback. A null
 * result goes to the failure callback instead, and neither is called once the presenter is
 * detached. The remote source returns null for a null body or any caught exception, so null is the
 * only failure signal here. Unlike the audio list presenter, results travel to the view directly
 * rather than through a shared container.
 */
package com.melnodex.duoduocartoon.business.search.remote;

import com.melnodex.duoduocartoon.base.mvp.BasePresenter;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.SearchHotkeyBean;
import com.melnodex.duoduocartoon.data.gson.SearchItem;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchPresenter<T extends SearchView> extends BasePresenter<T> {
    /**
     * Fixed to the remote implementation; the null checks below turn a missing source into the
     * failure callback.
     */
    private SearchSource source = new SearchRemoteSource();

    public void loadHotkeys() {
        // The empty string only seeds the chain so the blocking fetch runs on the IO thread.
        Observable.just("").map(new Func1<String, SearchHotkeyBean>() {
            @Override
            public SearchHotkeyBean call(String s) {
                if (source != null) {
                    return source.fetchHotkeys();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchHotkeyBean>() {
                    @Override
                    public void call(SearchHotkeyBean hotkeyBean) {
                        // Null covers both a missing source and any failed request, so all of them
                        // reach onHotkeysFailed.
                        if (hotkeyBean != null) {
                            if (!detached) {
                                getView().onHotkeys(hotkeyBean);
                            }
                        } else {
                            if (!detached) {
                                getView().onHotkeysFailed();
                            }
                        }
                    }
                });
    }

    /**
     * Keyword, page and page size are passed to the source unchanged; paging is left to the
     * caller.
     */
    public void search(final String keyWord, final int page, final int pageSize) {
        Observable.just("").map(new Func1<String, BaseBean<SearchItem>>() {
            @Override
            public BaseBean<SearchItem> call(String s) {
                if (source != null) {
                    return source.search(keyWord, page, pageSize);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseBean<SearchItem>>() {
                    @Override
                    public void call(BaseBean<SearchItem> dataList) {
                        // A non-null bean is delivered whole; its content is not checked here.
                        if (dataList != null) {
                            if (!detached) {
                                getView().onSearchResult(dataList);
                            }
                        } else {
                            if (!detached) {
                                getView().onSearchFailed();
                            }
                        }
                    }
                });
    }
}
