/*
 * Binds each game to a grid cell by setting its title and cover image. It also registers the cell
 * layout as a child click target, so taps reach the activity's item-child listener.
 */
package com.melnodex.duoduocartoon.business.gamelist;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import lib.common.core.text.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;

import java.util.List;

public class GameAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public GameAdapter(int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    /**
     * A non-empty pic URL is loaded with 5-unit rounded corners and the default_story placeholder.
     */
    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.tv_title, item.name);
        if (!StringUtils.isEmpty(item.pic)){
            ImageView imageView = helper.getView(R.id.iv_cover);
            ImageLoader2.getInstance().loadImageWithOptions(
                    imageView,
                    item.pic,
                    ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 5));
        } else {
            // The placeholder is set explicitly because a recycled cell would otherwise keep the
            // previous game's cover.
            helper.setImageResource(R.id.iv_cover, R.drawable.default_story);
        }
        // Without this registration, onItemChildClick never fires for the cell.
        helper.addOnClickListener(R.id.item_layout);
    }
}
