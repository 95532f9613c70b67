/*
 * Binds DownloadItem rows with name, a downloaded-count label and a rounded cover, plus a delete
 * icon shown only in edit mode. Callers flip edit mode through toggleEditMode, which rebinds every
 * row so all delete icons appear or vanish together.
 */
package com.melnodex.duoduocartoon.home.mine.adapter;

import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;

import java.util.List;

public class DownloadAdapter extends BaseQuickAdapter<DownloadItem, BaseViewHolder> {

    /**
     * Starts false, so delete icons stay hidden until the first toggle.
     */
    private boolean editMode;

    public DownloadAdapter(@LayoutRes int layoutResId, @Nullable List<DownloadItem> data) {
        super(layoutResId, data);
    }

    public boolean toggleEditMode() {
        editMode = !editMode;
        // Rebinding all rows is what applies the new flag, since convert reads it per row.
        notifyDataSetChanged();
        return editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, DownloadItem item) {
        DownloadItem bean = item;
        viewHolder.setText(R.id.mine_item_title, bean.name)
                .setText(R.id.mine_item_cnt, mContext.getString(R.string.addition_downloaded) + bean.count + mContext.getString(R.string.text_set))
                .addOnClickListener(R.id.mine_item)
                .setVisible(R.id.mine_item_delete, editMode)
        ;
        ImageView imageView = viewHolder.getView(R.id.mine_item_img);
        ImageLoader2.getInstance().loadImageWithOptions(imageView, bean.cover,
                ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
    }
}
