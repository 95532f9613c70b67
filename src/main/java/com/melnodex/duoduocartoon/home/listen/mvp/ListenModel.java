/*
 * Declares loading one more page of listen items into a caller's list.
 */
package com.melnodex.duoduocartoon.home.listen.mvp;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;

public interface ListenModel {
    boolean load(DuoList<CommonBean> list);
}
