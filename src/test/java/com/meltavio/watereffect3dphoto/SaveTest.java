/*
 * Tests saving from the editor. The done button writes the picture as shown to a JPEG in the app
 * folder on external storage. A folder that cannot be made ends in a failure toast. A save from
 * the menu opens a done dialog whose OK leads through the interstitial ad to the share screen and
 * a send chooser. Each test pauses background tasks before starting the save, and reads the result
 * back from PhotoFrameActivity's static savedImagePath and savedImageUri.
 */
package com.meltavio.watereffect3dphoto;

import static com.meltavio.watereffect3dphoto.EditorTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.AppConstants;
import com.meltavio.watereffect3dphoto.Activities.PhotoFrameActivity;
import com.meltavio.watereffect3dphoto.Activities.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /** Runs the save that the editor started, up to its done dialog. */
    static Dialog finishSave(PausedExecutorService background) {
        // This only works after pauseTasks and a started save; the done dialog is then the latest
        // dialog shown.
        AppLauncher.runTask(background, "Saving Image", 2000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        return done;
    }

    @Test
    public void doneSavesTheVisiblePictureTrimmedAsJpeg() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        // Because tasks are paused before the click, the save is queued but not yet run, so the
        // flip below happens in the middle of the save.
        PausedExecutorService background = AppLauncher.pauseTasks();
        editor.findViewById(R.id.iv_done).performClick();
        // the picture is the one shown when the save began, not one drawn while it is written
        editor.findViewById(R.id.iv_flip).performClick();
        Dialog done = finishSave(background);
        assertTrue(done.findViewById(R.id.delete_ok) != null);

        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.folderName);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(new File(PhotoFrameActivity.savedImagePath), saved[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, which fills outMimeType, outWidth and outHeight without loading
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);

        // the photo as the screen shows it, 80 by 40 scaled to the frame's width
        RectF drawn = new RectF(0, 0, 80, 40);
        // Maps the 80 by 40 bitmap through the view's matrix. A scale of 4, for example, gives 320
        // by 160, the size the file must have after rounding.
        editor.imageView.getImageMatrix().mapRect(drawn);
        assertEquals(Math.round(drawn.width()), options.outWidth);
        assertEquals(Math.round(drawn.height()), options.outHeight);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The tolerance of 8 absorbs JPEG rounding of the channel values.
        assertEquals(255, Color.red(picture.getPixel(0, 0)), 8);
        assertEquals(255, Color.blue(picture.getPixel(options.outWidth - 1, options.outHeight - 1)), 8);
    }

    @Test
    public void aSaveThatCannotWriteTheFileSaysSoInsteadOfDone() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        // a file already stands where the folder would go
        new File(Environment.getExternalStorageDirectory(), AppConstants.folderName).createNewFile();
        PausedExecutorService background = AppLauncher.pauseTasks();
        editor.findViewById(R.id.iv_done).performClick();
        // The task runs to its end. Its progress dialog must then be closed, and a toast takes the
        // place of the done dialog.
        AppLauncher.runTask(background, "Saving Image", 2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Image not saved !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveFromTheMenuLeadsThroughTheAdToTheShareScreen() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        PausedExecutorService background = AppLauncher.pauseTasks();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        Dialog done = finishSave(background);
        assertTrue(editor.interstitialAd.isAdLoaded());
        done.findViewById(R.id.delete_ok).performClick();
        // The stub interstitial shows and dismisses at once, so by this point the editor has
        // dropped its ad.
        assertNull(editor.interstitialAd);

        Intent shareScreen = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), shareScreen.getComponent().getClassName());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, shareScreen).setup().get();
        Bitmap shownPicture = shown((ImageView) share.findViewById(R.id.iv_share_image));
        // The width must match the file at savedImagePath, so the share screen is showing the
        // saved picture.
        assertEquals(BitmapFactory.decodeFile(PhotoFrameActivity.savedImagePath).getWidth(), shownPicture.getWidth());

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PhotoFrameActivity.savedImageUri), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
