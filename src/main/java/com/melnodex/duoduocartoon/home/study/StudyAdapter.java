/*
 * Binds each study entry into a grid cell: the title, badge visibility from the new and history
 * flags, and a cover image. Taps on the item layout are registered as child clicks, so the host's
 * item-child listener receives them.
 */
package com.melnodex.duoduocartoon.home.study;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import lib.common.core.text.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;

import java.util.List;

public class StudyAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public StudyAdapter(final int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.tv_title, item.name)
                .setGone(R.id.study_item_new_sign, item.isNew)
                .setGone(R.id.study_item_history_sign, item.isHistory)
                .addOnClickListener(R.id.item_layout);

        // An empty pic sets the default drawable directly, which also replaces any cover left on a
        // recycled cell.
        if (!StringUtils.isEmpty(item.pic)) {
			ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.iv_cover), item.pic, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
        } else {
            helper.setImageResource(R.id.iv_cover, R.drawable.default_story);
        }
    }
}
