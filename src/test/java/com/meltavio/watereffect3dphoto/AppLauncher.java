/*
 * Drives the app through its real entry path under Robolectric. startLauncher finds the launcher
 * activity through the package manager, pick answers an activity's pending gallery request with a
 * file Uri, and openEditor builds the editor from the exact intent the launcher started. The other
 * helpers write test photos as PNG files and control the main looper and a paused AsyncTask
 * executor, so posted and background work runs only when a test calls for it.
 */
package com.meltavio.watereffect3dphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.meltavio.watereffect3dphoto.Activities.PhotoFrameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does: the launcher activity from the manifest, the gallery's answer
 * to its pick, then the editor with the intent that the launcher sent.
 */
public final class AppLauncher {

    public static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher from the manifest, limited to this package, means the test
        // follows whichever activity the app declares.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // gallery request made in onCreate has been sent when this returns.
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Answers the gallery pick that the activity asked for with the photo file. */
    public static void pick(Activity asking, File photo) {
        Intent pick = shadowOf(asking).getNextStartedActivityForResult().intent;
        // startActivityForResult is also recorded among plainly started activities. Removing that
        // entry here lets a later getNextStartedActivity return the activity started after the
        // pick.
        shadowOf(asking).getNextStartedActivity();
        shadowOf(asking).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    public static PhotoFrameActivity openEditor(File photo) throws Exception {
        Activity launcher = startLauncher();
        pick(launcher, photo);
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(editor.getComponent().getClassName()).asSubclass(Activity.class);
        PhotoFrameActivity activity = (PhotoFrameActivity) Robolectric.buildActivity(type, editor).setup().get();
        // Runs what the editor posted to the main looper during setup, so its views and lists are
        // ready before the test looks at them.
        idle();
        return activity;
    }

    public static PhotoFrameActivity openEditor() throws Exception {
        return openEditor(photoFile(photo(Color.RED, Color.BLUE)));
    }

    /** An 80 by 40 photo, its left half one colour and its right half another. */
    public static Bitmap photo(int left, int right) {
        Bitmap photo = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // eraseColor first fills the whole photo with left, and the loop then paints columns 40 to
        // 79, so pixel (0,0) is left and (79,39) is right.
        photo.eraseColor(left);
        for (int x = 40; x < 80; x++) {
            for (int y = 0; y < 40; y++) {
                photo.setPixel(x, y, right);
            }
        }
        return photo;
    }

    public static File photoFile(Bitmap photo) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so each decoded pixel equals the colour written, which the exact
            // pixel checks depend on.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Holds the AsyncTasks started from now on until runTask runs them. */
    public static PausedExecutorService pauseTasks() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** Runs the task whose progress dialog shows the message, then what it posts for the next millis. */
    public static void runTask(PausedExecutorService background, String message, long millis) {
        // The latest dialog must be a ProgressDialog or the cast fails; the message check confirms
        // it belongs to the expected task.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(progress).getMessage().toString());
        background.runAll();
        // Idling after runAll delivers what the task posted back, before the clock moves on for
        // delayed posts.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
