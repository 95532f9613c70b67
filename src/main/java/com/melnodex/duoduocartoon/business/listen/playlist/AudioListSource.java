package com.melnodex.duoduocartoon.business.listen.playlist;

import com.melnodex.video.data.BeanList;
import com.melnodex.video.data.CommonBean;

/**
 * Loads one page into the container and returns false when the request fails.
 */
public interface AudioListSource {

    boolean loadMore(BeanList<CommonBean> container);

    boolean loadAlbum(BeanList<CommonBean> container, int albumId);
}
