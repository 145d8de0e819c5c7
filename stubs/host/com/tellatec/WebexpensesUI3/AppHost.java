package com.tellatec.WebexpensesUI3;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: what the Android system would do for the app.
 * Starts the launcher activity, runs the main looper while background work finishes, and starts
 * each activity that the app asks for, as the system would.
 */
public final class AppHost {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Creates the content providers of the manifest, as the system does when the app's process
     * starts (Firebase initialises itself from one). A new process has no master-data refresh in
     * flight, so the flag that an earlier test's unfinished refresh left set is cleared.
     */
    @SuppressWarnings("unchecked")
    public AppHost() {
        ReflectionHelpers.setStaticField(HomeActivity.class, "isMasterDataRefreshInProgress", false);
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the activity that the manifest names as MAIN/LAUNCHER.
     */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        ResolveInfo launcher = launchers.get(0);
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        return start(main);
    }

    /**
     * Starts the activity that an intent names, as the system does for startActivity.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run for up to the given time of its clock: the main looper, timers and
     * background tasks, starting the activities it asks for. Returns the activity in front.
     */
    public Activity run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long ran = 0; ran < millis; ran += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    startFor(next);
                } else {
                    toOtherApps.add(next);
                }
            }
            deliverResults();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return front();
    }

    /**
     * Turns the device while the activity is in front: as the system does for an activity that
     * doesn't handle the change itself, it is destroyed with its state saved and created again
     * from that state. Returns the new instance.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T rotate(T activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new IllegalArgumentException("not started by this host: " + activity);
    }

    /**
     * The newest started activity that hasn't finished.
     */
    public Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The newest started activity of the given class that hasn't finished, or null.
     */
    public <T extends Activity> T find(Class<T> type) {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (type.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                return type.cast(activity);
            }
        }
        return null;
    }

    /**
     * The texts that the screen shows, one a line.
     */
    public static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Writes a PNG of the activity's window.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- results of activities started for a result ----

    /** Activity started for a result -> the activity that asked and its request. */
    private final Map<Activity, Object[]> resultTargets = new HashMap<>();

    /** Starts the activity an intent names; when the one in front asked for it with a result, notes where the result goes. */
    private void startFor(Intent next) {
        Activity caller = front();
        ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(next)) {
            shadowOf(caller).getNextStartedActivityForResult();
            resultTargets.put(start(next), new Object[]{caller, next});
        } else {
            start(next);
        }
    }

    /** Hands the result of each finished activity back to the one that asked for it, as the system does. */
    private void deliverResults() {
        for (Activity child : new ArrayList<>(resultTargets.keySet())) {
            if (child.isFinishing() || child.isDestroyed()) {
                Object[] target = resultTargets.remove(child);
                shadowOf((Activity) target[0]).receiveResult((Intent) target[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
        }
    }

    /** The intents the app sent to other apps (a viewer, a browser), oldest first, as the system would hand them on. */
    public final List<Intent> toOtherApps = new ArrayList<>();
}
