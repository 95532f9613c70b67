/*
 * Shows a right-side, full-height dialog that lists a set of CommonBean videos in a grid and lets
 * the user queue one video or all of them for download. The constructor sets up the window and
 * stores the list and the host activity. onCreate then adds the fullscreen flag and builds the
 * views. A tapped cell goes through downloadVideo and addToDownloadList, and the "all" button goes
 * through addAllToDownload. Both paths check DownloadCache, start downloads through
 * DownloadManager, record what started in DownloadCache and refresh the grid so each cell reflects
 * the cache. A LoadingEvent with code 101 is posted on construction and one with code 102 on
 * dismiss.
 */
package com.melnodex.duoduocartoon.download.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.core.app.log.Logger;
import lib.core.base.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.download.DownloadManager;
import com.melnodex.duoduocartoon.download.adapter.DownloadDialogAdapter;
import com.melnodex.duoduocartoon.event.LoadingEvent;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择视频下载的对话框
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DownloadDialogAdapter adapter;

    /**
     * Replaced by the constructor argument, which may be null; getVideos turns null into an empty
     * list before the adapter sees it.
     */
    private List<CommonBean> videos = new ArrayList<>();
    /**
     * Must be a VideoPlayActivity, because both download paths cast it to read the parent video's
     * id, cover and name; any other Activity makes those casts throw ClassCastException.
     */
    private Activity activity;


    /**
     * The content view is set here, before onCreate, so the findViewById calls in initViews can
     * find the dialog's views.
     */
    public DownloadDialog(Activity context, List<CommonBean> commons) {
        super(context, R.style.DialogRight);
        setCanceledOnTouchOutside(true);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_video, null));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        // The width comes from a dimension resource and is converted to whole pixels by
        // truncation, while the height fills the screen on the right edge.
        lp.width = (int) context.getResources().getDimension(R.dimen.download_dialog_width);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Reapplies the hide flags every time the system UI visibility changes, so a navigation
        // bar revealed by the user is hidden again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int flag;

                // On KitKat and later, IMMERSIVE_STICKY keeps the bars hidden after a swipe; older
                // versions get LOW_PROFILE instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }

                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        });


        videos = commons;
        activity = context;

        // Paired with the code 102 event posted in dismiss, so every dialog that is built and then
        // dismissed sends one of each.
        EventBus.getDefault().post(new LoadingEvent(101));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and before the views are built; the window layout was already
        // fixed in the constructor.
        enableFullscreen();
        initViews();
    }

    private void enableFullscreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Does nothing, not even a toast, when DownloadManager.checkNetwork returns false. Example:
     * five rows, two already downloaded, three new, two of them Melnodex. allExisted becomes
     * false, startDownloads gets the two Melnodex beans, and on success both go into the cache and
     * the whole grid is redrawn.
     */
    private void addAllToDownload() {
        if (DownloadManager.checkNetwork()) { // 当允许下载时，则全部添加至下载队列

            List<CommonBean> data = adapter.getData();
            List<CommonBean> mVideos = new ArrayList<>();
            // Stays true when every row is skipped, including when the list is empty, and in both
            // cases the "already queued" toast is shown.
            boolean allExisted = true; // 是否都已在下载中或已下载

            int len = data.size();
            for (int i = 0; i < len; i++) {
                CommonBean b = data.get(i);
                // 首先过滤已下载项目，以及正在下载中的视频
                if (DownloadCache.getInstance().isDownloadingById(b.id) || DownloadCache.getInstance().isDownloadedById(b.id)) {
                    continue;
                }

                allExisted = false;

                // Every bean that is not skipped gets the parent video's id, cover and name, even
                // one whose source is not Melnodex and is never queued.
                b.parentId = ((VideoPlayActivity) activity).videoId;
                b.parentPic = ((VideoPlayActivity) activity).picUrl;
                b.parentName = ((VideoPlayActivity) activity).videoName;

                if (b.sourceType == SourceType.Melnodex) {
                    mVideos.add(b);
                }
            }

            if (allExisted) {
                ToastUtils.show("都已在下载队列");
            } else {
                // If nothing new is Melnodex-source, startDownloads is not called and no toast
                // appears. The cache is filled only after a successful start.
                if (mVideos.size() > 0
                        && DownloadManager.getInstance().startDownloads(mVideos, activity)) {
                    ToastUtils.show(DuoVideoLib.getString(R.string.tip_add_download_success));
                    DownloadCache.getInstance().addAllDownloading(mVideos);
                    adapter.notifyDataSetChanged(); // 改变所有按钮状态
                }
            }
        }
    }

    /**
     * Unlike addAllToDownload, this path does not call DownloadManager.checkNetwork itself; it
     * relies on startDownload's result.
     */
    private void downloadVideo(CommonBean bean, int pos) {
        if (bean == null) {
            return;
        }
        boolean isAddSuccess = false;

        // The parent fields are set before the cache checks, so even a bean that is then rejected
        // as already downloading or downloaded is stamped.
        bean.parentId = ((VideoPlayActivity) activity).videoId;
        bean.parentPic = ((VideoPlayActivity) activity).picUrl;
        bean.parentName = ((VideoPlayActivity) activity).videoName;


        // "Downloading" is checked before "downloaded", so a bean in both states shows the
        // downloading toast.
        if (DownloadCache.getInstance().isDownloadingById(bean.id)) {
            ToastUtils.show(DuoVideoLib.getString(R.string.tip_cartoon_is_downloading));
            return;
        }

        if (DownloadCache.getInstance().isDownloadedById(bean.id)) {
            ToastUtils.show(DuoVideoLib.getString(R.string.tip_cartoon_is_downloaded));
            return;
        }

        // A bean whose source is not Melnodex, or whose start fails, ends here with no toast and
        // no cache change.
        if (bean.sourceType == SourceType.Melnodex && DownloadManager.getInstance().startDownload(bean, activity)) {
            Logger.d("DDownloadManager", "准备放入 downloadingList 中: " + bean.name);
            isAddSuccess = true;
        }

        if (isAddSuccess) {
            addToDownloadList(bean, pos, true);
        }
    }

    private void initViews() {
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_go_download).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        recyclerView = findViewById(R.id.rv);
        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        adapter = new DownloadDialogAdapter(R.layout.rv_dialog_download_video, getVideos());

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Reads from the dialog's adapter field, not the listener's adapter parameter,
                // which has the same name.
                CommonBean b = DownloadDialog.this.adapter.getData().get(position);
                downloadVideo(b, position);
            }
        });
    }

    /**
     * 加入下载中列表
     */
    private void addToDownloadList(CommonBean bean, int pos, boolean isAdd) {
        if (isAdd) {
            ToastUtils.show(DuoVideoLib.getString(R.string.tip_add_download_success));
        }

        // The cache entry is added whatever isAdd is; isAdd only controls the toast.
        // notifyItemChanged then redraws just that cell so its button shows the new state.
        DownloadCache.getInstance().addDownloading(bean);
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void dismiss() {
        // Touching outside the dialog cancels it, which also ends in this method, so the code 102
        // event is posted on every way of closing.
        super.dismiss();
        EventBus.getDefault().post(new LoadingEvent(102));
    }

    public List<CommonBean> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                addAllToDownload();
                break;
            case R.id.tv_go_download:
                // Opens the download manager on top without dismissing this dialog.
                DownloadManageActivity.start(activity);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:

                break;
        }
    }
}
