/*
 * Lists download items for deletion. The constructor turns CommonBean data into DownloadItem rows
 * through DownloadItem.fromBeans. convert shows each row's title, a rounded cover and a chosen or
 * not-chosen icon. Taps on mine_item go to the adapter's child-click listener.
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

public class DeleteVideoAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {

    public DeleteVideoAdapter(@LayoutRes int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, DownloadItem.fromBeans(data));
    }

    @Override
    protected void convert(BaseViewHolder helper, DownloadItem data) {
        helper.setText(R.id.mine_item_title, data.name).addOnClickListener(R.id.mine_item);
        // Selection is read only at bind time, so a row must be notified after its selection
        // changes.
        helper.setImageResource(R.id.iv_choosed, data.isSelected() ? R.drawable.ic_choose_video : R.drawable.ic_not_choosed_video);
        ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.mine_item_img), data.cover, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
    }
}
