/*
 * Binds listen rows: title, history badge, cover, and a playing indicator on the row that matches
 * the current chapter. The indicator animates only while setPlaying last received true, and that
 * call rebinds every row.
 */
package com.melnodex.duoduocartoon.home.listen;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;

import java.util.List;

public class ListenAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

  private boolean isPlaying = false;

  public ListenAdapter(int layoutResId, @Nullable List<CommonBean> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, CommonBean item) {
    helper.setText(R.id.tv_title, item.name).setVisible(R.id.iv_history, item.isHistory);
    CommonBean currentMediaItem = PlaybackState.getCurrentChapter();
    ImageView playingIv = helper.getView(R.id.iv_playing);
    // The drawable is reset on every bind, so a recycled view starts from the animation before the
    // state below changes it.
    playingIv.setImageResource(R.drawable.anim_listen_current_play);
    AnimationDrawable animationDrawable = null;
    if (playingIv.getDrawable() instanceof AnimationDrawable) {
      animationDrawable = (AnimationDrawable) playingIv.getDrawable();
    }
    // && binds tighter than ||: a row is current when its id matches the current chapter and it is
    // not a history row, or when both it and the current chapter are songs (type 4).
    if (currentMediaItem != null && (currentMediaItem.id == item.id && !item.isHistory)
            || (item.type == 4 && currentMediaItem != null && currentMediaItem.type == 4)) {
      if (isPlaying) {
        if (animationDrawable != null && !animationDrawable.isRunning()) {
          animationDrawable.start();
        }
      } else {
        // Paused state shows a still frame in place of the animation.
        playingIv.setImageResource(R.drawable.listen_cur_play_1);
        if (animationDrawable != null) {
          animationDrawable.stop();
        }
      }
      if (playingIv.getVisibility() == View.GONE) {
        playingIv.setVisibility(View.VISIBLE);
      }
    } else {
      if (animationDrawable != null && animationDrawable.isRunning()) {
        animationDrawable.stop();
      }
      if (playingIv.getVisibility() == View.VISIBLE) {
        playingIv.setVisibility(View.GONE);
      }
    }

    // Song rows always use the fixed song cover.
    if (item.type == 4) {
      ImageLoader2.getInstance().loadResource(helper.getView(R.id.iv_cover), R.drawable.listen_song_cover);
    } else {
      // With no cover URL, the default cover is shown for this row.
      if (item.pic != null) {
        ImageLoader2.getInstance().loadImageWithOptions(helper.getView(R.id.iv_cover), item.pic, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
      } else {
        ImageLoader2.getInstance().loadResource(helper.getView(R.id.iv_cover), R.drawable.default_story);
      }
    }

  }

  /**
   * Rebinds all rows so each indicator picks up the new state.
   */
  public void setPlaying(boolean playing) {
    isPlaying = playing;
    this.notifyDataSetChanged();
  }
}
