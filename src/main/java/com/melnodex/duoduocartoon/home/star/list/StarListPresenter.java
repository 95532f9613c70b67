package com.melnodex.duoduocartoon.home.star.list;

import i.e_2;
import i.o.o;

import com.melnodex.duoduocartoon.adconfig.PagedItems;
import com.melnodex.duoduocartoon.base.mvp.BasePresenter;

public class StarListPresenter<T extends StarListView> extends BasePresenter<T> {
    private static final String TAG = "StarPresenter";
    private StarListLoader loader;

    /**
     * The loader is always the network one.
     */
    public StarListPresenter() {
        loader = new NetStarListLoader();
    }

    public void loadStars(final PagedItems pagedItems) {
        e_2.W1("")
                .m2(new o<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // The loader's boolean picks which view callback fires below.
                        return loader.load(pagedItems);
                    }
                })
                .E4(i.t.c_2.e())
                .S2(rx.android.d.a.a())
                .B4(new i.o.b_2<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            // Results can arrive after the view detached. The flag keeps them from
                            // touching a gone view.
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
