package com.melnodex.duoduocartoon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start (AppStart) and the tests: keeps the activity stack that Android would keep,
 * starts what the app asks to start, lets the main looper run while background work goes on, taps views and
 * describes or draws the screen.
 */
public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<View> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean background;
    private Bitmap frame;

    /**
     * The app's statics as a new process has them, "class field..." each: a field alone goes back to null, 0 or false,
     * "field=new" gets a new object of the class it holds (as its initialiser made one), "field=value" gets that value.
     */
    private static final String[] FRESH = {
            "org.greenrobot.eventbus.EventBus defaultInstance",
            "com.melnodex.duoduocartoon.adconfig.AppConfig instance AD_ENABLE ERGE_AD_ENABLE SESSION_TIME USE_VIDEO_CACHE PLAYER_TYPE"
                    + " UPDATE=new VBANNER=new SPLASH_AD_CONF=new QUITAD=new SERVER=new YOUKU=new VIDEO_PLAY_CONF=new"
                    + " APP_ID_CONF=new IS_USER_PRIVATE_SHOW=true IS_OPEN_SETTINGS=true",
            "com.melnodex.duoduocartoon.adconfig.DownloadCache instance PLAY_MOBILE_TIP",
            "com.melnodex.duoduocartoon.adconfig.VideoLockConfig instance=new",
            "com.melnodex.duoduocartoon.adconfig.GsonHolder gson",
            "com.melnodex.duoduocartoon.download.DownloadManager instance",
            "com.melnodex.duoduocartoon.store.BeanListManager instance",
            "com.melnodex.duoduocartoon.store.PlayRecordManager instance",
            "com.melnodex.duoduocartoon.store.RecentListManager instance",
            "com.melnodex.duoduocartoon.store.StoryHistoryManager instance",
            "com.melnodex.duoduocartoon.store.ProxyConfig instance=new",
            "com.melnodex.duoduocartoon.utils.ApkDownloader instance",
            "com.melnodex.duoduocartoon.net.HttpClientHolder instance",
            "com.melnodex.duoduocartoon.utils.timer.SleepTimer instance",
            "com.melnodex.duoduocartoon.utils.timer.PlayTimer instance",
            "com.melnodex.duoduocartoon.MainPlayController instance serviceConnection",
            "com.melnodex.duoduocartoon.service.AudioService is_service_on",
            "com.melnodex.duoduocartoon.utils.PlaybackNotification noti",
            "com.melnodex.duoduocartoon.utils.SplashAdHelper lastStopTime splashPending inForeground=true",
            "com.melnodex.duoduocartoon.business.splash.SplashMultiAdActivity mainLaunched",
            "com.melnodex.duoduocartoon.business.game.CocosGameActivity Instance",
            "com.melnodex.child.story.thirdparty.cocos.CocosHelper dirPath prodStr vip",
            "com.melnodex.child.story.thirdparty.cocos.NativeInteraction CURRENT_RID",
            "com.melnodex.duoduocartoon.ad.AdSourceManager instances=new",
            "com.melnodex.duoduocartoon.ad.GdtUnifiedLoader instances=new",
            "com.melnodex.duoduocartoon.ad.TtAdLoader instances=new",
            "com.melnodex.duoduocartoon.ad.GdtExpressLoader instance",
            "com.melnodex.video.DuoVideoLib inited CONTEXT PACKAGE_NAME ANDROID_ID DEVICE_ID VERSION VERSION_NAME VERSION_CODE"
                    + " INSTALL_SOURCE BUILD_IN WIDTH HEIGHT DENSITY DENSITY_DPI SYSTEM_NAME=unknown",
            "com.melnodex.video.cache.CacheManager instance",
            "com.melnodex.video.storage.AdQuitList instance=new",
            "com.melnodex.video.player.current.PlaybackManager instance=new",
            "com.melnodex.video.player.PlayerLauncher activity",
            "com.melnodex.video.player.audio.ProxyServer proxy",
            "com.melnodex.video.player.playlist.PlaybackState mRid mType mRequestType mBookTitle mArtist mIndex=-1 mTotalCount mBookId"
                    + " mPlayMode selectedBook mCurBook mChapterList mPlaying mDigest= mErrorList=new mVideoList mVideoIndex mVideoPlayMode",
            "com.melnodex.video.util.PlayConfig BUFFER_START_LEN=30720 BUFFER_PAUSE_LEN=18432 BUFFER_RESUME_LEN=30720",
            "com.melnodex.video.util.RepeatClickGuard lastClickTimes=new",
            "com.melnodex.video.util.StatisticsHelper nativeExtReported",
            "com.melnodex.video.request.ApiUrls appendUserId itemId page commonParamsBuilder",
            "com.melnodex.video.stats.ActionLog audioFrom=default videoFrom=default bookFrom=default bookRoot=6 listenRoot=4 cartoonRoot=5",
    };

    public AppDriver() {
        reset();
        // Android names the app's process after its package; Robolectric leaves the name unset.
        app().getApplicationInfo().processName = app().getPackageName();
        // Android creates a service when the app binds or starts it; Robolectric does neither. The manifest's services
        // are created here and handed to whoever binds them; follow() delivers their start commands.
        try {
            ServiceInfo[] infos = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo si : infos == null ? new ServiceInfo[0] : infos) {
                @SuppressWarnings("unchecked")
                ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) Class.forName(si.name)).create();
                ComponentName cn = new ComponentName(app(), si.name);
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, c.get().onBind(null));
                services.put(si.name, c);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the app's statics back as a new process has them (see FRESH). Robolectric gives each test a new application
     * and new files but keeps the loaded classes, so singletons, caches and flags would carry over from earlier tests.
     * The test's application is already created then: what its onCreate set is kept, and the app's paths and
     * context read at class load are pointed at this test's.
     */
    public static void reset() {
        try {
            for (String line : FRESH) {
                String[] parts = line.split(" ");
                Class<?> c;
                try {
                    c = Class.forName(parts[0], true, AppDriver.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue; // not in this build (a private run compiles only what the tests reach)
                }
                for (int i = 1; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", -1);
                    set(c, kv[0], kv.length == 1 ? null : kv[1]);
                }
            }
            set(Class.forName("com.melnodex.duoduocartoon.MainPlayController"), "appContext", app());
            Class<?> dirs = Class.forName("com.melnodex.video.storage.CacheDirs");
            set(dirs, "appDir", new File(app().getExternalFilesDir(null), "MelnoDexCartoon").getPath());
            set(Class.forName("com.melnodex.video.cache.DiskCache2"), "baseDir", dirs.getMethod("getDir", int.class).invoke(null, 11) + File.separator);
            Object history = Class.forName("com.melnodex.duoduocartoon.history.HistoryManager").getMethod("getInstance").invoke(null);
            Field helper = history.getClass().getDeclaredField("hisDataHelper");
            helper.setAccessible(true);
            helper.set(history, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a static field: null gives null, 0 or false; text is read as the field's type; "new" makes a new object. */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Class<?> t = f.getType();
        if (value == null) {
            value = Array.get(Array.newInstance(t, 1), 0);
        } else if (value instanceof String) {
            String s = (String) value;
            if (s.equals("new")) {
                Constructor<?> ctor = f.get(null).getClass().getDeclaredConstructor();
                ctor.setAccessible(true);
                value = ctor.newInstance();
            } else if (t == boolean.class) {
                value = Boolean.valueOf(s);
            } else if (t == int.class) {
                value = Integer.valueOf(s);
            }
        }
        f.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's icon tapped, as a phone's launcher does: a task in the background comes back (its top activity
     * restarted and resumed), else the launcher activity of the manifest starts.
     */
    public Activity launch() {
        if (background) {
            background = false;
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
                return top();
            }
        }
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> top = stack.peek();
            if (top != null) top.pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            if (top != null) top.stop();
            stack.push(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The home key: the app goes to the background, its top activity paused and stopped. */
    public boolean home() {
        if (background || stack.isEmpty()) return false;
        background = true;
        // Android no longer counts the process as in front once its last activity is stopped.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        stack.peek().pause().saveInstanceState(new Bundle()).stop();
        return true;
    }

    private void importance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the main looper run for the given virtual time while background threads work in real time. */
    public void run(long millis) {
        advance(millis, 100, 40);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Lets the given seconds pass on the app's clock (the main looper's), quickly: a second at a time, a few ms each. */
    public void pass(long seconds) {
        advance(seconds * 1000, 1000, 5);
    }

    /** Runs the main looper through the given time in steps, each followed by a real pause for background threads. */
    private void advance(long millis, long step, long pause) {
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the activities the app asked for (prints those outside it) and drops the finished ones. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            ServiceController<? extends Service> c = services.get(next.getComponent().getClassName());
            if (c != null) c.withIntent(next).startCommand(0, 1);
        }
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                next.setComponent(next.resolveActivity(app().getPackageManager()));
            }
            if (next.getComponent() != null) start(next);
            else System.out.println("started outside the app: " + next.getAction() + " " + next.getData() + " " + next.getType());
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().restart().resume();
        }
        if (top() != null) surfaces(top().getWindow().getDecorView());
        frame();
    }

    /**
     * Draws the screen, as the device does each frame (Robolectric does not), so what moves on in drawing goes on
     * (e.g. a ViewPager's scroll to the page chosen).
     */
    private void frame() {
        if (background || top() == null) return;
        draw(top().getWindow().getDecorView());
        if (dialog() != null) draw(dialog().getWindow().getDecorView());
    }

    private void draw(View root) {
        if (root.getWidth() == 0) return;
        if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        root.draw(new Canvas(frame));
    }

    /** Creates the surface of each new SurfaceView on screen, as the device's compositor does (Robolectric does not). */
    private void surfaces(View v) {
        if (v instanceof SurfaceView && !(v instanceof GLSurfaceView) && surfaces.add(v)) {
            ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    public Dialog dialog() {
        // The newest dialog still showing: one shown over another may have closed.
        Dialog d = null;
        for (Dialog s : ShadowDialog.getShownDialogs()) if (s.isShowing()) d = s;
        if (d == null) return null;
        // A dialog of an activity that another one now covers is not on screen.
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity && c != top() ? null : d;
    }

    /** The root view the user sees on top: a showing dialog, else the top activity; none while the app is in the background. */
    public View screen() {
        if (background) return null;
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /**
     * Taps the view on screen with this id name or shown text; "back" presses back; "name=text" sets the text of the
     * text field with that id name, "=text" of the only text field on screen; "scroll:name" swipes that view (see scroll).
     */
    public boolean tap(String what) {
        if (background) return false;
        if (what.startsWith("scroll:")) return scroll(what.substring(7));
        if (what.matches("\\w*=.*")) {
            int eq = what.indexOf('=');
            List<View> fields = new ArrayList<>();
            if (eq > 0) fields.add(find(screen(), what.substring(0, eq)));
            else fields(screen(), fields);
            if (fields.size() != 1 || !(fields.get(0) instanceof EditText)) return false;
            ((EditText) fields.get(0)).setText(what.substring(eq + 1));
            return true;
        }
        if ("back".equals(what)) {
            // As the key reaches the app on a phone, so screens that handle onKeyDown see it.
            Dialog d = dialog();
            Window w = d != null ? d.getWindow() : top() != null ? top().getWindow() : null;
            if (w == null) return false;
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                w.getCallback().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            return true;
        }
        View v = find(screen(), what);
        if (v == null && what.matches(".+:\\d+")) {
            // "name:N": the N-th child of the view named name (e.g. a tab of a bar without titles).
            int colon = what.lastIndexOf(':');
            View group = find(screen(), what.substring(0, colon));
            if (group instanceof ViewGroup) v = ((ViewGroup) group).getChildAt(Integer.parseInt(what.substring(colon + 1)));
            if (v != null && !shown(v)) v = null;
        }
        if (v == null) return false;
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        return true;
    }

    /**
     * A finger's swipe across the view on screen with this id name or shown text, over most of its size: a RecyclerView
     * in its layout manager's direction, another (a list, a scroll view) down. The finger rests before it lifts, so the
     * view stops there (no fling) and its scroll listeners see the drag and the stop.
     */
    public boolean scroll(String what) {
        View v = find(screen(), what);
        if (v == null) return false;
        boolean across = v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager().canScrollHorizontally();
        float w = v.getWidth(), h = v.getHeight(), from = 0.9f, to = 0.1f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) { // down, ten moves, a rest of 200 ms (a move on the spot), up
            float f = from + (to - from) * Math.min(i, 10) / 10;
            MotionEvent e = MotionEvent.obtain(down, down + 10 * Math.min(i, 10) + (i > 10 ? 200 : 0),
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    across ? w * f : w / 2, across ? h / 2 : h * f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        return true;
    }

    /** The view the user can see with this id name or shown text: visible, with a visible part on screen. */
    public View find(View root, String what) {
        if (!shown(root)) return null;
        int id = app().getResources().getIdentifier(what, "id", app().getPackageName());
        if (id != 0 && root.getId() == id) return root;
        if (root instanceof TextView && what.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The text fields the user can see. */
    private void fields(View v, List<View> out) {
        if (!shown(v)) return;
        if (v instanceof EditText) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect());
    }

    /** The visible texts and view ids of the screen, one line each. */
    public String describe() {
        if (background) return "home screen (the app in the background)\n";
        StringBuilder sb = new StringBuilder();
        Dialog d = dialog();
        sb.append(d != null ? "dialog " + d.getClass().getName() : "activity " + (top() == null ? "none" : top().getClass().getName())).append('\n');
        List<String> lines = new ArrayList<>();
        collect(screen(), "  ", lines);
        for (String l : lines) sb.append(l).append('\n');
        return sb.toString();
    }

    private void collect(View v, String indent, List<String> out) {
        // Robolectric's WebView draws nothing and measures to nothing: one shown in its window prints the URL it loaded.
        if (!shown(v) && !(v instanceof WebView && v.isShown())) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app().getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString() : null;
        if (v instanceof WebView && ((WebView) v).getUrl() != null) text = "loaded " + ((WebView) v).getUrl();
        if (id != null || text != null) {
            out.add(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + (text != null ? " \"" + text + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), indent + "  ", out);
        }
    }

    /** Draws the screen into a PNG file. */
    public void picture(File file) throws Exception {
        View root = screen();
        if (root == null || root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
