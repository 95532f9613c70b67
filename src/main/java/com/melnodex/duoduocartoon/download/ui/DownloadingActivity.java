/*
 * Lists the downloads in progress in a two-row, horizontally scrolling grid built on
 * DownloadCache's downloading list, and lets the user delete them in edit mode. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy. Type 21 DownloadEvents update
 * a row's progress and type 12 events remove a row, both through handleDownloadEvent on the main
 * thread. Deleting a row here posts a DownloadEvent so other screens can react.
 */
package com.melnodex.duoduocartoon.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.core.base.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.download.adapter.DownloadingAdapter;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.utils.ApkDownloader;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.video.data.SourceType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载中界面 Activity
 */
public class DownloadingActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DownloadingAdapter adapter;
    private boolean editMode;
    private DuoImageView deleteImage;

    /**
     * Internal tags telling handleDownloadEvent whether to update or remove; updateCode is also
     * sent as the change payload so the adapter can redraw only the progress.
     */
    private final int updateCode = 101;
    private final int removeCode = 102;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mv_btnreturn:
                finish();
                break;
            case R.id.iv_delete:
                toggleEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        EventBus.getDefault().register(this);

        findViewById(R.id.mv_btnreturn).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        deleteImage = findViewById(R.id.iv_delete);

        recyclerView = findViewById(R.id.rv_items);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false));
        // The adapter is given the cache's downloading list directly, not a copy made here.
        adapter = new DownloadingAdapter(R.layout.rv_downloading_item, DownloadCache.getInstance().downloading);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (!DownloadingActivity.this.adapter.isEditMode()) {
                    return; // 非编辑模式下不处理 item 点击事件
                }

                // A negative position has no row behind it, so the click is dropped before
                // getItem.
                if (position < 0 ) {
                    return;
                }

                DownloadItem it = (DownloadItem) DownloadingActivity.this.adapter.getItem(position);

                switch (view.getId()) {
                    case R.id.mine_item_delete:
                        deleteItem(it, position);
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void toggleEditMode() {
        editMode = !editMode;
        deleteImage.setStatusImage(editMode ? "ic_delete_save" : "ic_delete_video");
        adapter.toggleEditMode();
    }

    /**
     * Order: drop the item from the cache, delete the file only for Melnodex-source items, then
     * remove the row by position and tell other screens.
     */
    private void deleteItem(DownloadItem item, int pos) {
        DownloadCache.getInstance().removeDownloading(item.id);
        if (item.source == SourceType.Melnodex) { // 只有此来源的下载才会删除文件
            ApkDownloader.getInstance().deleteApk(item.getPath()); //删除文件
        }
        // The row is removed by its position in the adapter data, and only that slot is animated
        // out rather than the whole grid being redrawn.
        adapter.getData().remove(pos);
        adapter.notifyItemRemoved(pos);
        // Posted after the row is gone, so listeners see the updated state.
        EventBus.getDefault().post(DownloadEvent.newDownloadingDelEvent());
        ToastUtils.show("已删除 "+ item.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) {
        int type = event.getType();
        switch (type) {
            case 21:
                handleDownloadEvent(event, updateCode);
                break;
            case 12:
                handleDownloadEvent(event, removeCode);
                break;
            default:

                break;
        }
    }

    private void handleDownloadEvent(DownloadEvent event, int code) {
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            return;
        }

        // With no id in total and no path in message there is nothing to match on, so the event is
        // dropped; this also keeps an empty message from matching an item whose path is empty.
        if (event.getTotal() <= 0 && TextUtils.isEmpty(event.getMessage())) {
            return;
        }

        List<DownloadItem> items = adapter.getData();
        for (int i = 0; i < items.size(); i++) {
            DownloadItem it = items.get(i);
            // 注意以下条件判断，这是判断哪个条目进度更新或被移除逻辑
            if ((event.getTotal() > 0 && event.getTotal() == it.getId()) || (it.getPath() != null && TextUtils.equals(it.getPath(), event.getMessage()))) {
                if (code == updateCode) {
                    // The progress is stored through setVersion, and the payload lets the adapter
                    // rebind only part of the row.
                    it.setVersion(event.getProgress());
                    adapter.notifyItemChanged(i, Integer.valueOf(code));
                } else if (code == removeCode) {
                    // Safe inside the loop only because the break right after it stops the
                    // iteration at the first match.
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
                break;
            }
        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadingActivity.class));
    }
}
