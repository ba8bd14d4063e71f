package com.pelbetor.unziptoolextrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorvira.vvave.VVaveService;
import com.pelbetor.unziptoolextrator.service.ALZipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/**
 * The host's part of the start (README): `mvn -q test -Dtest=Start` starts the program under
 * Robolectric as a launcher would and writes a screenshot of the main screen to
 * target/main-screen.png. Tests start the program through {@link #start(Intent)}.
 *
 * The host only does what Android itself would: it registers the app's services for bindService
 * (Robolectric binds nothing by itself), launches StartActivity with the intent given, opens the
 * activity that StartActivity starts, and runs the main looper while background work goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The intent a launcher sends for the app's icon. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, StartActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Starts StartActivity with the intent and returns the MainActivity it hands over to, settled. */
    public static ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        registerServices();
        StartActivity landing = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Intent next = null;
        // A hand-over takes about 500 ms; a busy machine is given far longer.
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            runLooper();
            next = shadowOf(landing).getNextStartedActivity();
        }
        if (next == null) {
            fail("StartActivity did not hand over; AsyncTask threads: " + asyncTaskThreads());
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return main;
    }

    /** Where the AsyncTask threads stand (their top frames), for a hand-over that never came. */
    private static String asyncTaskThreads() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("AsyncTask")) {
                StackTraceElement[] stack = thread.getValue();
                text.append(thread.getKey().getName()).append(Arrays.asList(stack).subList(0, Math.min(6, stack.length)));
            }
        }
        return text.toString();
    }

    /** Registers each service the app binds with the real service Robolectric builds. */
    static void registerServices() {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] services = { ALZipService.class, VVaveService.class };
        for (Class<?> cls : services) {
            @SuppressWarnings("unchecked")
            android.app.Service service = Robolectric.setupService((Class<android.app.Service>) cls);
            ComponentName name = new ComponentName(app, cls);
            Intent intent = new Intent().setComponent(name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
    }

    /** Runs the main looper for about 10 ms of clock time while background threads work. */
    public static void runLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /** Runs the main looper until nothing has been posted to it for 300 ms (at most 10 s). */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 300 && System.currentTimeMillis() < end) {
            quiet = looper.isIdle() ? quiet + 10 : 0;
            runLooper();
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = start(launcherIntent()).get();
        View view = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen: " + file.getAbsolutePath());
    }
}
