/*
 * Runs the app's main screen: six tab fragments sit in a pager that a bottom navigation bar
 * drives, and the screen also handles saved download lists and the back key. onCreate has a fixed
 * order. findViews must run before initFragments, which needs the pager id. initFragments must run
 * before initNavigation, because the adapter and getSavedNavigatorIndex read the fragments array.
 * Saved history, downloaded and downloading lists are loaded into DownloadCache, and the
 * DownloadManager listener turns progress and completion into EventBus DownloadEvents. One Handler
 * carries the delayed tasks and is emptied in onDestroy.
 */
package com.melnodex.duoduocartoon;

import android.animation.ObjectAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lib.core.base.util.NetworkUtils;
import base.core.common.prefs.SpHelper;
import lib.common.core.text.StringUtils;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.business.update.AppUpdater;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.download.DownloadListener;
import com.melnodex.duoduocartoon.download.DownloadManager;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.event.PlaceholderEvent;
import com.melnodex.duoduocartoon.home.book.BookFragment;
import com.melnodex.duoduocartoon.home.cartoon.CartoonFragment;
import com.melnodex.duoduocartoon.home.listen.ListenFragment;
import com.melnodex.duoduocartoon.home.star.StarFragment;
import com.melnodex.duoduocartoon.home.study.StudyFragment;
import com.melnodex.duoduocartoon.mine.collection.MineFragment;
import com.melnodex.duoduocartoon.utils.PlaybackNotification;
import com.melnodex.duoduocartoon.utils.XmlUtils;
import com.melnodex.duoduocartoon.widget.CustViewPager;
import com.melnodex.duoduocartoon.widget.ExitDialog;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.init.MainPageInitializer;
import com.melnodex.video.stats.ActionLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Built on the thread that constructs the activity, so posted tasks run there;
     * syncDownloadedItems and runBusinessTask go through it, and onDestroy drops whatever is still
     * pending.
     */
    private Handler handler = new Handler();

    /**
     * Its tag holds the selected tab index as an Integer; onBackToTopClick casts it to int, so the
     * tag must be set (navigation setup does this) before the first click.
     */
    private ImageView backToTopButton;

    private BottomNavigationBar bottomBar;
    private CustViewPager viewPager;
    private String[] fragmentTitles;
    /**
     * Indexed by the POS_ constants and sized TAB_COUNTS; the pager adapter and the tab listener
     * read it directly.
     */
    public Fragment[] fragments;

    private NotificationManager notificationManager;
    public static final int MAIN_CODE = 33;
    private long startTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application keeps only a weak reference to this activity.
        MyApplication.AppContext.setMainActivity(this);
        // Starts MainPlayController before the layout is set.
        initSystemUi();
        setContentView(R.layout.activity_main);
        DuoVideoLib.initUIPart(this);
        findViews();
        initFragments();
        initDownloadListener();
        loadCartoonData();
        initNavigation();
        // EventBus needs a subscriber method to register; because onGetConfig is sticky, the last
        // posted sticky PlaceholderEvent is delivered during this call.
        EventBus.getDefault().register(this);
        // The update check runs only for the "hot" channel, two seconds after creation.
        if (TextUtils.equals(DuoVideoLib.getChannelInfo(), "hot")) {
            scheduleBusinessTask();
        }

        MainPageInitializer.init();
    }

    @Subscribe(sticky = true)
    public void onGetConfig(PlaceholderEvent event) {

    }

    private void scheduleBusinessTask() {
        handler.postDelayed(this::runBusinessTask, 2000);
    }

    /**
     * Clears DownloadCache first so a second call does not duplicate entries. Slots 0, 1 and 6 of
     * XmlUtils feed history, downloaded and downloading. Any exception is only printed, so a
     * failure while reading slot 6 leaves history and downloaded already filled. The download
     * resume pass is queued for one second later.
     */
    public void loadCartoonData() {
        DownloadCache.getInstance().clear();
        try {
            List<CommonBean> history = XmlUtils.loadList(0);
            List<CommonBean> downloaded = XmlUtils.loadList(1);
            //此处应该清除优酷数据
            removeYoukuBeans(history, downloaded);
            DownloadCache.getInstance().history.addAll(history);
            DownloadCache.getInstance().downloaded.addAll(downloaded);
            DownloadCache.getInstance().downloading.addAll(XmlUtils.loadList(6));
            handler.postDelayed(this::syncDownloadedItems, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Edits only the in-memory downloading list; nothing is written back to XML here.
     */
    private void syncDownloadedItems() {
        // Without a network, this pass neither resumes Melnodex items nor purges Youku items from
        // the downloading list.
        if (!NetworkUtils.isNetworkAvailable(MyApplication.AppContext)) {
            return;
        }
        List<CommonBean> downloadingBeans = DownloadCache.getInstance().downloading;
        if (downloadingBeans != null && downloadingBeans.size() > 0) {
            // Uses an index loop with a step back after each removal, so entries that shift left
            // are not skipped: with [Youku, Melnodex], index 0 is removed, i goes to -1 and then
            // back to 0, and the Melnodex bean is started.
            for (int i = 0; i < downloadingBeans.size(); ++i) {
                CommonBean cb = downloadingBeans.get(i);
                if (cb.sourceType == SourceType.Youku) {
                    // 删除所有的优酷下载缓存
                    downloadingBeans.remove(i);
                    i--;
                } else if (cb.sourceType == SourceType.Melnodex) {
                    // Only Melnodex entries are restarted. Other source types stay in the list
                    // unchanged.
                    DownloadManager.getInstance().startDownload(cb, this);
                }
            }
        }
    }

    private void processData(String content) {
        StringUtils.isEmpty(content);
    }

    private void initSystemUi() {
        MainPlayController.getInstance(this).start();
    }

    /**
     * The pager and bar are cast to their concrete types because later setup calls methods that
     * only those types have.
     */
    private void findViews() {
        viewPager = (CustViewPager) findViewById(R.id.main_view_pager);
        bottomBar = (BottomNavigationBar)
                findViewById(R.id.main_bottom_bar);

        backToTopButton = findViewById(R.id.main_back_to_top);
        backToTopButton.setOnClickListener(v ->onBackToTopClick(v));
    }

    /**
     * Runs at most once per install. The "delete_youku" flag is stored before the lists are
     * checked, so even an empty download list uses up the single run. It collects the parentId of
     * every Youku entry in the downloaded list and removes those entries. It then removes history
     * entries whose id equals one of those parentIds. Example: two Youku episodes with parentId 7
     * give ids {7}, and a history entry with id 7 is dropped. Each list is saved back only when it
     * was changed.
     */
    private void removeYoukuBeans(List<CommonBean> history, List<CommonBean> download) {
        // remove old youku download cache, only once
        if (SpHelper.getBoolean("delete_youku", false)) {
            return;
        }
        SpHelper.putBoolean("delete_youku", true);

        if (download == null || download.size() == 0) {
            return;
        }
        HashSet<Object> ids = new HashSet<>();
        for (int i = 0; i < download.size(); ++i) {
            CommonBean sb = download.get(i);
            if (sb.sourceType == SourceType.Youku) {
                if (!ids.contains(sb.parentId)) {
                    ids.add(sb.parentId);
                }
                download.remove(i);
                --i;
            }
        }

        // With no Youku downloads there is nothing to save or match against history.
        if (ids.isEmpty())
            return;

        XmlUtils.saveList(download, 1);

        if (history == null || history.size() == 0) {
            return;
        }
        for (int i = 0; i < history.size(); ++i) {
            CommonBean sb = history.get(i);
            if (ids.contains(sb.id)) {
                history.remove(i);
                i--;
            }
        }
        XmlUtils.saveList(history, 0);
    }

    /**
     * Finishes the activity and resets playback before the application kills the process.
     */
    private void exitApp() {
        finish();
        clearCacheAndReset();
        MyApplication.AppContext.exitProcess();
    }

    private void showExitDialog() {
        new ExitDialog(this, new ExitDialog.ExitDialogListener() {
            @Override
            public void onExit() {
                exitApp();
            }

            @Override
            public void onDismiss() {

            }
        }).show();
    }

    /**
     * Acts only on a VISIBLE button.
     */
    public void hideBackToTop() {
        if (backToTopButton.getVisibility() == View.VISIBLE) {
            backToTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on a GONE button, so repeated calls do not restart the slide. The button moves in
     * from its own width to 0 over 300 ms.
     */
    public void showBackToTop() {
        if (backToTopButton.getVisibility() == View.GONE) {
            backToTopButton.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(backToTopButton, "translationX", backToTopButton.getWidth(), 0);
            anim.setDuration(300);
            anim.start();
        }
    }

    /**
     * The tag is the selected tab index. Tab 2 has no scroll action, and tabs 2 and 5 only hide
     * the button. The casts rely on fragments holding the POS_ types at those slots.
     */
    private void onBackToTopClick(View v) {
        int i = (int) v.getTag();
        switch (i) {
            case 0:
                CartoonFragment listFragment = (CartoonFragment) fragments[0];
                listFragment.scrollToTop();
                break;
            case 1:
                StarFragment starFragment = (StarFragment) fragments[1];
                starFragment.scrollToTop();
                break;
            case 2:
                break;
            case 3:
                ListenFragment listenFragment = (ListenFragment) fragments[3];
                listenFragment.scrollToTop();
                break;
            case 4:
                BookFragment bookFragment = (BookFragment) fragments[4];
                bookFragment.scrollToTop();
                break;
        }
        hideBackToTop();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onSaveInstanceState(savedInstanceState, persistentState);

    }

    /**
     * Matches the six entries of fragmentTitles and the six bar items added in initNavigation.
     */
    public static final int TAB_COUNTS = 6;
    public static final int POS_CARTOON = 0;
    public static final int POS_STAR = 1;
    public static final int POS_STUDY = 2;
    public static final int POS_LISTEN = 3;
    public static final int POS_BOOK = 4;
    public static final int POS_MINE = 5;
    private static final String YOUKU_DOWNLOAD_TAG = "youku_download_tag";

    /**
     * Falls back to 0 for a stored value outside the fragments array; for example, a saved 9
     * becomes 0. It must run after initFragments.
     */
    private int getSavedNavigatorIndex() {
        int index = SpHelper.getInt("main_navigator_index", 0);
        if (index < 0 || index >= fragments.length) {
            index = 0;
        }
        return index;
    }


    /**
     * The same id names the channel created in getNotificationManager and the channel used by
     * showDownloadProgress.
     */
    final String channelId = "channel_id_1";
    final String channelName = "channel_name_1";

    /**
     * Creates the manager once. On Android O and later it also registers a high-importance
     * channel, which notifications need there.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return notificationManager;
    }

    /**
     * All titles are empty strings, so the navigation items carry no text.
     */
    private void initFragments() {
        fragmentTitles = new String[]{"", "", "", "", "", ""};
        fragments = new Fragment[TAB_COUNTS];

        // reuse fragments the pager already restored
        for (int i = 0; i < fragments.length; ++i) {
            String tag = makeFragmentTag(viewPager.getId(), i);
            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            if (null != f) {
                fragments[i] = f;
            }
        }

        if (fragments[POS_CARTOON] == null) {
            fragments[POS_CARTOON] = new CartoonFragment().init(POS_CARTOON, fragmentTitles[POS_CARTOON]);
        }
        if (fragments[POS_STAR] == null) {
            fragments[POS_STAR] = new StarFragment().init(POS_STAR, fragmentTitles[POS_STAR]);
        }
        if (fragments[POS_STUDY] == null) {
            fragments[POS_STUDY] = new StudyFragment().init(POS_STUDY, fragmentTitles[POS_STUDY]);
        }
        if (fragments[POS_LISTEN] == null) {
            fragments[POS_LISTEN] = new ListenFragment().init(POS_LISTEN, fragmentTitles[POS_LISTEN]);
        }
        if (fragments[POS_BOOK] == null) {
            fragments[POS_BOOK] = new BookFragment().init(POS_BOOK, fragmentTitles[POS_BOOK]);
        }
        if (fragments[POS_MINE] == null) {
            fragments[POS_MINE] = new MineFragment().init(POS_MINE, fragmentTitles[POS_MINE]);
        }
    }

    /**
     * Serves the outer fragments array. FragmentPagerAdapter calls getItem only for positions that
     * have no fragment under the switcher tag yet.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {


        public MainPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    /**
     * A null bean returns with no event. A bean already in the downloaded list is not added again,
     * but the finish event is still posted. The parent is recorded as played only when parentId is
     * non-zero. Exceptions from the cache are printed and do not stop the event.
     */
    private void handleDownloadedBean(CommonBean bean, String error) {
        if (bean == null) {
            return;
        }
        if (!DownloadCache.getInstance().isDownloadedById(bean.id)) {
            try {
                if (bean.parentId != 0)
                    DownloadCache.getInstance().recordPlay(bean.parentId, bean.parentPic, bean.parentName);

                DownloadCache.getInstance().addDownloaded(bean);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault()
                .post(DownloadEvent.newFinishEvent(new DownloadItem(bean.parentId, bean.parentPic, bean.parentName), bean.id, error));
    }

    /**
     * DownloadManager holds a single listener; onDestroy clears it.
     */
    private void initDownloadListener() {
        DownloadManager.getInstance().setListener(new DownloadListener() {
            @Override
            public void onProgress(CommonBean bean, int progress) {
                Log.e("TAG_DOWNLOAD", "进度是 " + progress);
                EventBus.getDefault()
                        .post(DownloadEvent.newProgressEvent(bean.id, progress, null));
            }

            @Override
            public void onFailed(CommonBean bean) {
                // A failed download only leaves the downloading list.
                DownloadCache.getInstance().removeDownloading(bean.id);
            }

            @Override
            public void onFinished(CommonBean bean) {
                // The bean leaves the downloading list before it is counted as downloaded.
                DownloadCache.getInstance().removeDownloading(bean.id);
                handleDownloadedBean(bean, null);
            }
        });
    }

    private void initNavigation() {
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // With six pages, a limit of five keeps every page alive, so the scroll flags read by the
        // tab listener stay current.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setScrollble(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Passing false to selectTab skips the bar's listener, so the bar and the pager
                // don't call each other in a loop.
                bottomBar.selectTab(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(int i) {

            }

            @Override
            public void onTabSelected(int i) {
                // Stores the tab so the next launch restores it, and stores it in the button tag
                // for onBackToTopClick. The page changes without animation. Each tab passes its
                // own ActionLog root code, which is not the tab index.
                if (i >= 0 && i < fragments.length) {
                    SpHelper.putInt("main_navigator_index", i);
                    backToTopButton.setTag(i);
                    viewPager.setCurrentItem(i, false);
                    switch (i) {
                        case POS_CARTOON:
                            ActionLog.setCartoonRoot(5);
                            CartoonFragment listFragment = (CartoonFragment) fragments[0];
                            if (listFragment.scrolledFar) {
                                showBackToTop();
                            } else {
                                hideBackToTop();
                            }
                            break;
                        case POS_STAR:
                            ActionLog.setCartoonRoot(1);
                            StarFragment starFragment = (StarFragment) fragments[1];
                            if (starFragment.showBackTop) {
                                showBackToTop();
                            } else {
                                hideBackToTop();
                            }
                            break;
                        case POS_STUDY:
                            ActionLog.setCartoonRoot(2);
                            backToTopButton.setVisibility(View.GONE);
                            break;
                        case POS_LISTEN:
                            ActionLog.setCartoonRoot(4);
                            ListenFragment listenFragment = (ListenFragment) fragments[3];
                            if (listenFragment.isScrolledFar) {
                                showBackToTop();
                            } else {
                                hideBackToTop();
                            }
                            break;
                        case POS_BOOK:
                            ActionLog.setCartoonRoot(6);
                            backToTopButton.setVisibility(View.GONE);
                            break;
                        case POS_MINE:
                            ActionLog.setCartoonRoot(3);
                            backToTopButton.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            @Override
            public void onTabReselected(int i) {

            }
        });

        bottomBar.setMode(1);
        bottomBar.setBackgroundStyle(0);
        // The i-th item added becomes bar position i, which onTabSelected uses directly as the
        // fragments index; this chain sets only the icon and title shown at each position.
        bottomBar
                .addItem(new
                        BottomNavigationItem(R.drawable.page_2_2x, fragmentTitles[1]).setInactiveIconResource(R.drawable.page_2))
                .addItem(new
                        BottomNavigationItem(R.drawable.page_1_2x, fragmentTitles[0]).setInactiveIconResource(R.drawable.page_1))
                .addItem(new
                        BottomNavigationItem(R.drawable.page_4_2x, fragmentTitles[2]).setInactiveIconResource(R.drawable.page_4))
                .addItem(new
                        BottomNavigationItem(R.drawable.page_5_2x, fragmentTitles[3]).setInactiveIconResource(R.drawable.page_5))
                .addItem(new
                        BottomNavigationItem(R.drawable.page_6_2x, fragmentTitles[5]).setInactiveIconResource(R.drawable.page_6))
                .addItem(new
                        BottomNavigationItem(R.drawable.page_3_2x, fragmentTitles[4]).setInactiveIconResource(R.drawable.page_3))
                .initialise();
        // Gives the button an int tag before any tab callback runs.
        backToTopButton.setTag(0);
        int index = getSavedNavigatorIndex();
        // Restores the last saved tab, clamped to a valid index.
        bottomBar.selectTab(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for Umeng session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    //统一进行重置的操作
    private void clearCacheAndReset() {
        // Shared by exitApp and onDestroy: disconnects the play controller and removes the
        // playback notification.
        MainPlayController.getInstance(this).disconnect(true);
        PlaybackNotification.cancelNotification(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCacheAndReset();
        // Stops queued syncDownloadedItems or update-check tasks from running after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        // Clears the listener so the DownloadManager instance no longer refers to this activity.
        DownloadManager.getInstance().setListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the exit dialog instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void handleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        processData(intent.getStringExtra("data"));
    }

    /**
     * Must match FragmentPagerAdapter's tag format, or initFragments will not find restored
     * fragments.
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    private void runBusinessTask() {
        AppUpdater au = new AppUpdater(this);
        au.checkUpdate();
    }

    /**
     * Cancels by tag with id 0, the same pair showDownloadProgress passes to notify.
     */
    private void cancelNotification(String tag) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, 0);
    }

    /**
     * downLoadedLength is read as a fraction of one; for example, 0.42 becomes progress 42 of 100.
     * The title is used as the notification tag and the path as the visible title.
     */
    private void showDownloadProgress(String title, String path, double downLoadedLength, double contentLength) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.app_icon) // 设置小图标
                        .setContentTitle(path) // 设置标题
                        .setProgress(100, (int) (downLoadedLength * 100), false).setWhen(startTime);

        getNotificationManager().notify(title, 0, builder.build());
    }
}
