/*
 * Binds collected CommonBean items to rows showing the item name and its picture with rounded
 * corners. The count text is hidden and each row's root is registered for child-click callbacks.
 */
package com.melnodex.duoduocartoon.home.mine.adapter;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;

import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    public CollectionAdapter(@LayoutRes int layoutResId, @Nullable List<CommonBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, CommonBean item) {
        CommonBean bean = item;
        // setGone with false hides the count view entirely; addOnClickListener routes taps on the
        // row root to the adapter's item child click listener.
        viewHolder.setText(R.id.mine_item_title, bean.name).setGone(R.id.mine_item_cnt, false)
                .addOnClickListener(R.id.mine_item);
        ImageView imageView = viewHolder.getView(R.id.mine_item_img);
        // The default_story drawable serves as placeholder, with a corner radius of 4.
        ImageLoader2.getInstance().loadImageWithOptions(imageView, bean.pic,
                ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
    }
}
