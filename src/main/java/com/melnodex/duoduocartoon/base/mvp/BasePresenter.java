/*
 * Generic presenter base that holds its view through a weak reference between attachView and
 * detachView, so the presenter does not keep the view alive.
 */
package com.melnodex.duoduocartoon.base.mvp;

import java.lang.ref.WeakReference;

public class BasePresenter<T extends MvpView> {

    /**
     * 绑定的View的弱引用
     */
    private WeakReference<T> viewRef;

    /**
     * 是否已经Detach
     */
    protected boolean detached = false;

    /**
     * 绑定View
     */
    public void attachView(T view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * 解绑View
     */
    public void detachView() {
        detached = true;
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * 获取View
     */
    protected T getView() {
        // Returns null once the view has been collected; viewRef is set only between attachView
        // and detachView.
        return viewRef.get();
    }
}
