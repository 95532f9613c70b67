/*
 * Main-thread callbacks the audio list presenter invokes after each plain or album load attempt.
 */
package com.melnodex.duoduocartoon.business.listen.playlist;

import com.melnodex.duoduocartoon.base.mvp.MvpView;

public interface AudioListView extends MvpView {
    void onAlbumFailed();

    void onLoadSuccess();

    void onAlbumSuccess();

    void onLoadFailed();
}
