/*
 * Callbacks a view receives when its data has loaded or has failed to load.
 */
package com.melnodex.duoduocartoon.base.mvp;

public interface MvpView {

    void onDataLoaded();

    void onLoadFailed();

}
