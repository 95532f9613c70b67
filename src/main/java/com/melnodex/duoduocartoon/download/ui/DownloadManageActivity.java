/*
 * Shows the downloaded-video history from DownloadCache in a two-row, horizontally scrolling grid
 * and lets the user delete entries through DeleteVideoDialog while in edit mode. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy. In between, DownloadEvent type
 * 13 on the main thread updates or removes the matching row. The edit mode flag and the adapter's
 * own edit mode are flipped together by toggleEditMode.
 */
package com.melnodex.duoduocartoon.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.download.DeleteVideoDialog;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.home.mine.adapter.DownloadAdapter;
import com.melnodex.ui.widget.DuoImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadManageActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    /**
     * Starts false, and the toggle at the end of onCreate makes it true, so the screen opens in
     * edit mode with the save icon.
     */
    private boolean editMode;
    private DuoImageView deleteImage;

    /**
     * Holds this activity so the anonymous click listener can pass it to DeleteVideoDialog.
     */
    private Activity activity;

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
        setContentView(R.layout.activity_download_manage);
        EventBus.getDefault().register(this);

        activity = this;

        findViewById(R.id.mv_btnreturn).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        deleteImage = findViewById(R.id.iv_delete);
        recyclerView = findViewById(R.id.rv_items);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false));
        // Rows are DownloadItem objects built from the cache's history, so later updates work on
        // these items, not on the history list itself.
        adapter = new DownloadAdapter(R.layout.rv_download_manage, DownloadItem.fromBeans(DownloadCache.getInstance().history));
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Outside edit mode, child clicks are ignored entirely.
                if (!DownloadManageActivity.this.adapter.isEditMode()) {
                    return;
                }
                DownloadItem it = (DownloadItem) DownloadManageActivity.this.adapter.getItem(position);

                switch (view.getId()) {
                    case R.id.mine_item:
                        DeleteVideoDialog.showDialog(activity, it.id, it.name);
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Called after the adapter is attached so that the icon and the adapter enter edit mode
        // together.
        toggleEditMode();
    }

    private void toggleEditMode() {
        editMode = !editMode;
        // The icon name follows the new flag: "ic_delete_save" while editing and "ic_delete_video"
        // otherwise.
        deleteImage.setStatusImage(editMode ? "ic_delete_save" : "ic_delete_video");
        adapter.toggleEditMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) {
        switch (event.getType()) {
            case 13:
                updateItem(event);
                break;
            default:
                break;
        }
    }

    private void updateItem(DownloadEvent event) {
        // Nothing to match against when the adapter or its data is missing or empty.
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            return;
        }

        List<DownloadItem> items = adapter.getData();
        for (int i = 0; i < items.size(); i++) {
            DownloadItem it = items.get(i);
            // Only the first row whose id equals the primary id is handled. A secondary id of 0
            // removes that row; any other value, say 3, is stored as its count and only that row
            // is redrawn.
            if (event.getPrimaryId() == it.id) {
                if (event.getSecondaryId() == 0) {
                    adapter.remove(i); // 删除条目
                } else {
                    it.count = event.getSecondaryId();
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Convenience launcher with no extras; the screen reads everything from DownloadCache.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadManageActivity.class));
    }
}
