/*
 * Shows a multi-type download list: type 1 rows give the number of downloads in progress, read
 * from the shared DownloadCache, and type 2 rows show a finished download with its name, count and
 * cover. Given CommonBeans are converted to DownloadItems once, in the constructor. Edit mode,
 * flipped by toggleEditMode, swaps each finished row's count label for a delete icon and rebinds
 * all rows.
 */
package com.melnodex.duoduocartoon.home.mine.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.data.CommonBean;

import java.util.List;

public class UserDownAdapter extends BaseMultiItemQuickAdapter<DownloadItem, BaseViewHolder> {

    private boolean editMode;

    public UserDownAdapter(@Nullable List<CommonBean> data) {
        // Starts with no data so both item types can be registered before any items are added.
        super(null);
        addItemType(1, R.layout.recycler_user_downing);
        addItemType(2, R.layout.recycler_user_item);
        editMode = false;
        // A null or empty list leaves the adapter with no rows.
        if(data != null && data.size()>0){
            addData(DownloadItem.fromBeans(data));
        }
    }

    public boolean toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
        return editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, DownloadItem item) {
        // Types other than 1 and 2 are left unbound.
        switch (item.getItemType()) {
            case 1:
                convertDownloading(viewHolder, item);
                break;
            case 2:
                convertDownloaded(viewHolder, item);
                break;
        }

    }

    private void convertDownloading(BaseViewHolder viewHolder, DownloadItem item) {
        viewHolder.addOnClickListener(R.id.cartoon_item);
        // The in-progress count comes from the shared DownloadCache, not from the item; a null
        // downloading collection counts as 0.
        int count = DownloadCache.getInstance().downloading == null ? 0 : DownloadCache.getInstance().downloading.size();
        // Only a positive count is written to tv_nums.
        if(count > 0){
            viewHolder.setText(R.id.tv_nums, count+"");
        }
    }

    private void convertDownloaded(BaseViewHolder viewHolder, DownloadItem item) {
        DownloadItem bean = item;
        viewHolder.setText(R.id.mine_item_title, bean.name)
                .setText(R.id.mine_item_cnt, mContext.getString(R.string.addition_downloaded) + bean.count
                        + mContext.getString(R.string.text_set))
                .addOnClickListener(R.id.mine_item)
                .setVisible(R.id.mine_item_delete, editMode)
                .setVisible(R.id.mine_item_cnt, !editMode);
        ImageView imageView = viewHolder.getView(R.id.mine_item_img);
        ImageLoader2.getInstance().loadImageWithOptions(imageView, bean.cover,
                ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 4));
    }
}
