/*
 * Contract for blocking loaders that fill a caller's DuoList with audio items and return whether
 * the request succeeded.
 */
package com.melnodex.duoduocartoon.business.listen.playlist;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;

public interface AudioListSource {

    boolean loadMore(DuoList<CommonBean> container);

    boolean loadAlbum(DuoList<CommonBean> container, int albumId);
}
