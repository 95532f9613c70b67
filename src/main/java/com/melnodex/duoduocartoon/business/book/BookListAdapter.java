/*
 * Binds CommonBean rows for a BaseQuickAdapter list: the title, play count, a history marker and a
 * cover image. The row matching the chapter PlaybackState reports as current is highlighted.
 */
package com.melnodex.duoduocartoon.business.book;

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

class BookListAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    private boolean showIndex = false;

    public BookListAdapter(int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        boolean isPlaying;
        CommonBean bean = PlaybackState.getCurrentChapter();
        // A row matches only when both id and isHistory agree. An item with the same id but the
        // other isHistory flag is not highlighted.
        isPlaying = bean != null && bean.isHistory == item.isHistory && bean.id == item.id;
        // With showIndex the title gets a 1-based prefix. At adapter position 2, the int sum 2 + 1
        // is computed before string concatenation, giving "3." followed by the name.
        helper.setText(R.id.listen_item_title, showIndex ? helper.getAdapterPosition() + 1 + "." + item.name : item.name)
                .setTextColor(R.id.listen_item_title, isPlaying ? Color.parseColor("#ff9f38") : Color.parseColor("#444444"))
                .addOnClickListener(R.id.listen_act_item_layout)
                .setText(R.id.listen_item_play_count, FormatUtils.formatPlayCount(item.playCount))
                .setGone(R.id.listen_item_history_sign, item.isHistory)
                .setGone(R.id.listen_temp, !showIndex);
        // Covers are handled only when showIndex is false. A null pic sets the default drawable
        // directly; otherwise that drawable also serves as the loader's placeholder, with corner
        // value 4.
        if (!showIndex && item.pic != null) {
            ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.listen_item_img), item.pic, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
        } else if (!showIndex) {
            helper.setImageResource(R.id.listen_item_img, R.drawable.default_story);
        }
    }
}
