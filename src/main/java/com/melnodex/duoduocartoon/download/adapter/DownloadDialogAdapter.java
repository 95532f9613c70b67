/*
 * Shows CommonBean items in a dialog list with a title and a rounded cover image. When
 * DownloadItem.getStateIcon returns a positive id for the item's id, the row also shows that icon
 * and a shade over the cover.
 */
package com.melnodex.duoduocartoon.download.adapter;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;

import java.util.List;

/**
 * Unlike the other adapters, this one binds CommonBean directly; a row's mark follows the download
 * lists for the item's id after the row is notified.
 */
public class DownloadDialogAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public DownloadDialogAdapter(@LayoutRes int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.mine_item_title, item.name);
        ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.mine_item_img), item.pic, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
        // A result of 0 or less means no state icon.
        int stateIcon = DownloadItem.getStateIcon(item.id);
        if (stateIcon > 0) {
            helper.setVisible(R.id.iv_state, true).setVisible(R.id.v_shade, true);
            helper.setImageResource(R.id.iv_state, stateIcon);
        } else {
            // Both views are hidden again here so that a recycled row doesn't keep the previous
            // item's icon and shade.
            helper.setVisible(R.id.iv_state, false).setVisible(R.id.v_shade, false);
        }
    }
}
