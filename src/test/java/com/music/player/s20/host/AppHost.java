package com.music.player.s20.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.music.player.s20.lyrics.LyricsFetcher;
import com.music.player.s20.lyrics.LyricsServer;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device's part of a run under Robolectric, for the start command and the tests: it launches
 * the manifest's launcher activity, starts the activities and services the app asks for, answers
 * permission requests as a user who allows them, taps views by their id names, and reads the
 * screen (its texts, and a picture of it).
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    private int startId;
    private int toastsSeen;
    private Bitmap screen;

    /** Grants what the manifest asks for, as a user who has allowed it. */
    public void grantRequestedPermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /** Starts the launcher activity, as a tap on the app's icon does, and waits until the screen is still. */
    public Activity launch() {
        // A new process: the app's statics start as the class loader leaves them, not as an earlier
        // test's run left them in this JVM.
        MainActivity.handler = null;
        SongService.mediaPlayer = null;
        SongService.isPlaying = false;
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.presetReverb = null;
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache"); // paths of an earlier test's storage
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The outside servers are the host's stand-ins on loopback, as at the start; a test that
        // started none gets empty ones (no config, no app list, no lyrics), never the real hosts.
        try {
            if (!ConstantsApp.URL_APP_CONFIG_DEFAULT.startsWith("http://127.0.0.1")) {
                ServerHost.start(null, null);
            }
            if (!LyricsFetcher.URL_LYRICS_DEFAULT.startsWith("http://127.0.0.1")) {
                LyricsFetcher.URL_LYRICS_DEFAULT = new LyricsServer(0).url();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return current();
    }

    /** The activity on top, or null once the app has closed. */
    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * Taps the first view on screen with this id name (the topmost window first), as a finger
     * does: a touch down and up at its middle. "android:button1" names a framework id. False when
     * no such view is on screen.
     */
    public boolean tap(String idName) {
        return tap(idName, 0);
    }

    /** Taps the index-th view on screen with this id name, counted from 0 from the topmost window down. */
    public boolean tap(String idName, int index) {
        View[] found = find(idName, index);
        if (found == null) {
            return false;
        }
        touch(found[0], found[1]);
        settle();
        return true;
    }

    /** Types text into the first field on screen with this id name, as a keyboard does; false when there is none. */
    public boolean type(String idName, String text) {
        View[] found = find(idName, 0);
        if (found == null || !(found[1] instanceof TextView)) {
            return false;
        }
        TextView field = (TextView) found[1];
        field.requestFocus();
        field.setText(text);
        if (field instanceof EditText) {
            ((EditText) field).setSelection(field.length());
        }
        settle();
        return true;
    }

    /** The window and the index-th shown view with this id name, the topmost window first; null when there is none. */
    private View[] find(String idName, int index) {
        int colon = idName.indexOf(':');
        String pkg = colon < 0 ? app.getPackageName() : idName.substring(0, colon);
        int id = app.getResources().getIdentifier(idName.substring(colon + 1), "id", pkg);
        if (id == 0) {
            throw new IllegalArgumentException("no view id named " + idName);
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> shown = new ArrayList<>();
            findShown(roots.get(i), id, shown);
            if (index < shown.size()) {
                return new View[]{roots.get(i), shown.get(index)};
            }
            index -= shown.size();
        }
        return null;
    }

    /** Presses Back, as the device's back key does: the topmost window (a dialog, a sheet, a menu) takes it first. */
    public void back() {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        List<View> roots = roots();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (top != null && top != activity.getWindow().getDecorView()) {
            long now = SystemClock.uptimeMillis();
            top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else {
            activity.onBackPressed();
        }
        settle();
    }

    /** The texts on screen, window by window from the bottom one, in the order a reader meets them. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            collectTexts(root, out);
        }
        return out;
    }

    /** The text of a toast shown since the last call, or null. */
    public String newToast() {
        int count = ShadowToast.shownToastCount();
        if (count == toastsSeen) {
            return null;
        }
        toastsSeen = count;
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the windows on screen, bottom one first, into a PNG file. */
    public void picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws the screen once, as the device does for each frame; running animations move on with the clock. */
    private Bitmap frame() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        if (screen == null) {
            screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            int x = 0;
            int y = 0;
            if (i > 0 && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                Rect frame = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(),
                        new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, frame);
                x = frame.left;
                y = frame.top;
            }
            canvas.save();
            canvas.translate(x, y);
            setDrawingTime(root);
            root.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    /** Sets the frame time the window's views animate by, as the window does before it draws. */
    private static void setDrawingTime(View root) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            if (info != null) {
                Field time = info.getClass().getDeclaredField("mDrawingTime");
                time.setAccessible(true);
                time.setLong(info, SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run until the screen is still: the main looper's clock moves on in steps of
     * 100 ms while background tasks finish, and whatever the app starts meanwhile is started.
     */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        String last = null;
        int still = 0;
        for (int round = 0; System.currentTimeMillis() < end; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame();
            boolean moved = follow();
            String now = moved ? null : String.valueOf(current()) + texts();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            still = !busy && now != null && now.equals(last) ? still + 1 : 0;
            last = now;
            if (still >= 5 && round >= 10) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts what the app asked for since the last look; true when anything happened. */
    private boolean follow() {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            moved = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(className(intent));
            if (service != null) {
                service.destroy();
            }
        }
        Activity top = current();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                moved = true;
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
            moved = true;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i);
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                if (wasTop && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume();
                }
                moved = true;
            }
        }
        return moved;
    }

    private void startService(Intent intent) {
        String name = className(intent);
        if (name == null) {
            System.out.println("  (a service outside the app: " + intent + ")");
            return;
        }
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(classFor(name, Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** Starts an activity of the app the way the system does; a launch mode other than standard reuses the instance. */
    private void start(Intent intent) {
        String name = className(intent);
        if (name == null) {
            System.out.println("  (an activity outside the app: " + intent + ")");
            return;
        }
        ActivityInfo info = activityInfo(intent);
        for (int i = activities.size() - 1; i >= 0 && info != null && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
            if (activities.get(i).get().getClass().getName().equals(name)) {
                while (activities.size() - 1 > i) {
                    ActivityController<? extends Activity> above = activities.remove(activities.size() - 1);
                    above.pause().stop().destroy();
                }
                activities.get(i).pause().newIntent(intent).resume();
                return;
            }
        }
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        activities.add(Robolectric.buildActivity(classFor(name, Activity.class), intent).setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    private ActivityInfo activityInfo(Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        return resolved == null ? null : resolved.activityInfo;
    }

    /** The class an intent names within this app, or null for a component of another app. */
    private String className(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ActivityInfo info = activityInfo(intent);
            return info != null && info.packageName.equals(app.getPackageName()) ? info.name : null;
        }
        return component.getPackageName().equals(app.getPackageName()) ? component.getClassName() : null;
    }

    private static <T> Class<? extends T> classFor(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a missing class " + name, e);
        }
    }

    /**
     * The windows on screen, bottom first: the top activity's, the dialogs it showed before its
     * own window was added (while it was created), and those opened above it.
     */
    private List<View> roots() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> all = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE) {
                all.add(root);
            }
        }
        Activity top = current();
        int from = top == null ? all.size() : all.indexOf(top.getWindow().getDecorView());
        List<View> out = new ArrayList<>(all.subList(Math.max(from, 0), all.size()));
        IBinder token = from > 0 ? top.getWindow().getAttributes().token : null;
        for (int i = from - 1; token != null && i >= 0; i--) {
            if (all.get(i).getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) all.get(i).getLayoutParams()).token == token) {
                out.add(1, all.get(i));
            }
        }
        return out;
    }

    /** Adds the shown views with this id under view, in the order a reader meets them. */
    private static void findShown(View view, int id, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
            out.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!covered(group, i)) {
                    findShown(group.getChildAt(i), id, out);
                }
            }
        }
    }

    private static void touch(View root, View view) {
        float[] point = pointOn(view);
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point[0], point[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A point of the view a finger would tap: its middle, or else the first spot no clickable child of it takes. */
    private static float[] pointOn(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        float[] middle = {rect.exactCenterX(), rect.exactCenterY()};
        for (int row = -1; row < 8; row++) {
            for (int column = 0; column < 8; column++) {
                float[] point = row < 0 ? middle
                        : new float[]{rect.left + rect.width() * (column + 0.5f) / 8, rect.top + rect.height() * (row + 0.5f) / 8};
                if (!clickableChildAt(view, point)) {
                    return point;
                }
            }
        }
        return middle;
    }

    private static boolean clickableChildAt(View view, float[] point) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        Rect rect = new Rect();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isShown() && child.getGlobalVisibleRect(rect) && rect.contains((int) point[0], (int) point[1])
                    && (child.isClickable() || clickableChildAt(child, point))) {
                return true;
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!covered(group, i)) {
                    collectTexts(group.getChildAt(i), out);
                }
            }
        }
    }

    /** Whether a later child with an opaque background hides this child (a screen opened above another). */
    private static boolean covered(ViewGroup group, int index) {
        View child = group.getChildAt(index);
        Rect bounds = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        for (int i = index + 1; i < group.getChildCount(); i++) {
            View above = group.getChildAt(i);
            Drawable background = above.getBackground();
            if (above.getVisibility() == View.VISIBLE && above.getAlpha() >= 1f && background != null
                    && background.getOpacity() == PixelFormat.OPAQUE
                    && new Rect(above.getLeft(), above.getTop(), above.getRight(), above.getBottom()).contains(bounds)) {
                return true;
            }
        }
        return false;
    }
}
