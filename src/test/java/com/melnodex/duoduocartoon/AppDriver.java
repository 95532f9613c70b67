package com.melnodex.duoduocartoon;

import android.app.Activity;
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
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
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

    public AppDriver() {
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

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest, as a phone's launcher does. */
    public Activity launch() {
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

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the main looper run for the given virtual time while background threads work in real time. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Starts the activities the app asked for and drops the finished ones. */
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
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().restart().resume();
        }
        if (top() != null) surfaces(top().getWindow().getDecorView());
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

    /** The root view the user sees on top: a showing dialog, else the top activity. */
    public View screen() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** Taps the view with this id name or shown text; "back" presses back. */
    public boolean tap(String what) {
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
        }
        if (v == null) return false;
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        return true;
    }

    public View find(View root, String what) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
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

    /** The visible texts and view ids of the screen, one line each. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Dialog d = dialog();
        sb.append(d != null ? "dialog " + d.getClass().getName() : "activity " + (top() == null ? "none" : top().getClass().getName())).append('\n');
        List<String> lines = new ArrayList<>();
        collect(screen(), "  ", lines);
        for (String l : lines) sb.append(l).append('\n');
        return sb.toString();
    }

    private void collect(View v, String indent, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app().getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString() : null;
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
