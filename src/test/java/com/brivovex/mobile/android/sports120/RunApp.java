/*
 * Walks the app's screens as they would open on a device: the package manager's launch intent
 * seeds a queue, each queued intent is built into an activity, the main looper runs for a while,
 * and whatever that screen started joins the end of the queue. idle, dump and screenshot run in
 * that order on each screen, so texts and images are taken only after loading has had its time. A
 * StandInServer runs for the whole walk; the finally block pauses, stops and destroys every built
 * activity before stopping it. The walk ends when the queue is empty or MAX_SCREENS screens have
 * been shown.
 */
package com.brivovex.mobile.android.sports120;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovex.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (the host's part only): starts the stand-in server, then the manifest's launcher
 * activity under Robolectric, runs the main looper for -Drun.seconds (default 8) per screen,
 * follows the activities the app starts, prints each screen's visible texts and writes
 * target/run/&lt;Activity&gt;.png. Not matched by surefire's default includes:
 *   mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = InstalledSports120Application.class)
public class RunApp {

    /**
     * Caps the walk so screens that keep starting one another cannot loop without end.
     */
    private static final int MAX_SCREENS = 6;
    /**
     * Looper time advanced per step in idle; with the default 8 seconds a screen gets 8000 / 100 =
     * 80 steps.
     */
    private static final long STEP_MS = 100;

    @Test
    public void run() throws Exception {
        // Started before the first activity and stopped only in finally, so it is up for every
        // screen and shut down even when a screen throws.
        StandInServer server = StandInServer.start();
        // Every built controller is kept so the finally block can tear each one down.
        List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            // Reads the system property run.seconds as a long, falling back to 8 when it is unset
            // or not a number.
            long seconds = Long.getLong("run.seconds", 8);
            Deque<Intent> pending = new ArrayDeque<>();
            pending.add(launch);
            int screens = 0;
            while (!pending.isEmpty() && screens < MAX_SCREENS) {
                Intent intent = pending.poll();
                // Without an explicit component there is no class to build, so the intent is
                // printed and skipped without counting as a screen.
                if (intent.getComponent() == null) {
                    System.out.println("not followed (no component): " + intent);
                    continue;
                }
                String cls = intent.getComponent().getClassName();
                System.out.println("== starting " + cls);
                @SuppressWarnings("unchecked")
                Class<? extends Activity> ac = (Class<? extends Activity>) Class.forName(cls);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(ac, intent).setup();
                controllers.add(c);
                screens++;
                // The looper runs before any view is read, so loaded data appears in the dump and
                // screenshot and started activities are collected.
                List<Intent> started = idle(c.get(), seconds);
                View root = c.get().getWindow().getDecorView();
                System.out.println("-- visible texts of " + ac.getSimpleName() + ":");
                dump(root);
                screenshot(root, ac.getSimpleName());
                // Appending keeps screens in the order they were started, breadth first.
                pending.addAll(started);
            }
        } finally {
            for (ActivityController<? extends Activity> c : controllers) {
                try {
                    // A screen that already finished can make a lifecycle step throw; catching it
                    // lets the remaining screens be torn down and the server still stop.
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already finished or destroyed
                }
            }
            server.stop();
        }
    }

    /**
     * Runs the main looper in steps, with short real sleeps so background threads finish; stops
     * early when the activity has finished after starting others. Returns the activities started.
     */
    private static List<Intent> idle(Activity activity, long seconds) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // With seconds = 8 this runs 80 times, each advancing 100 ms of looper time.
        for (long t = 0; t < seconds * 1000; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // The looper's clock is simulated, so work on other threads needs real time to post
            // its results.
            Thread.sleep(25);
            // the shadow hands the started intents back newest first
            List<Intent> step = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Inserting at index 0 reverses the order, so step lists the intents oldest first.
                step.add(0, next);
            }
            for (Intent intent : step) {
                System.out.println("   started: " + intent.getComponent());
            }
            started.addAll(step);
            // A screen that finishes after handing on, like a splash, ends the wait early; a
            // finished screen that started nothing waits the full time.
            if (activity.isFinishing() && !started.isEmpty()) {
                break;
            }
        }
        // A last idle runs whatever is already due, so the views settle before dump and
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static void dump(View v) {
        // A view that is not VISIBLE or has no part on screen is skipped with its whole subtree,
        // so hidden and scrolled-off texts are not printed.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Newlines become spaces so each text prints on one line; blank texts were skipped
                // just above.
                System.out.println("   " + text.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i));
        }
    }

    private static void screenshot(View root, String name) throws Exception {
        // createBitmap needs positive width and height, so a root that was never laid out gets no
        // image.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            System.out.println("   (not laid out, no screenshot)");
            return;
        }
        // Sized in pixels; with the xhdpi w360dp-h640dp qualifiers the root is at most 720 x 1280.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/run/" + name + ".png");
        // Creates target/run when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   screenshot: " + out.getPath());
    }
}
