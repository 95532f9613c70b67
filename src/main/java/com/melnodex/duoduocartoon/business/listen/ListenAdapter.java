package com.melnodex.duoduocartoon.business.listen;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.FormatUtils;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;

import java.util.List;

class ListenAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

  private boolean isSong = false;

  public ListenAdapter(
      int layoutResId, @Nullable List<CommonBean> data, boolean isSong) {
    this(layoutResId, data);
    this.isSong = isSong;
  }

  public ListenAdapter(int layoutResId, @Nullable List<CommonBean> data) {
    super(layoutResId, data);
  }

  /**
   * The row of the current chapter, matched by both id and isHistory, is highlighted; all others
   * use the default color.
   */
  @Override
  protected void convert(BaseViewHolder helper, CommonBean item) {
    CommonBean currentBean = PlaybackState.getCurrentChapter();
    // Songs are numbered from 1 by adapter position, so position 0 shows "1." before the name. The
    // history sign shows only for isHistory beans, and listen_temp only for stories.
    helper
        .setText(R.id.listen_item_title,isSong?helper.getAdapterPosition()+1+"."+item.name:item.name)
        .setTextColor(
            R.id.listen_item_title,
            currentBean != null && currentBean.isHistory == item.isHistory && currentBean.id == item.id
                ? Color.parseColor("#ff9f38")
                : Color.parseColor("#444444"))
        .addOnClickListener(R.id.listen_act_item_layout)
        .setText(
            R.id.listen_item_play_count,
            FormatUtils.formatPlayCount(item.playCount))
        .setGone(R.id.listen_item_history_sign, item.isHistory).setGone(R.id.listen_temp,!isSong)
        ;
    // Cover images are loaded only for stories that have a URL.
    if (!isSong && item.pic != null) {
      ImageLoader2.getInstance()
          .loadImageWithOptions(
              (ImageView) helper.getView(R.id.listen_item_img),
              item.pic,
              ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
    } else if (!isSong) {
      helper.setImageResource(R.id.listen_item_img, R.drawable.default_story);
    }
  }
}
