/*
 * Loading contract that StudyPresenter calls on an io thread; each method fills the given list and
 * reports success.
 */
package com.melnodex.duoduocartoon.home.study.presenter;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;

import java.util.List;

public interface StudyDataSource {

    boolean loadRecommend(DuoList<CommonBean> data, List<String> installApps);

    boolean loadGame(DuoList<CommonBean> data);
}
