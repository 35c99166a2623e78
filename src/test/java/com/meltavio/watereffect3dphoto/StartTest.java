/*
 * Tests how the app starts. The launcher asks for a photo with ACTION_PICK on external images. A
 * photo file opens in the editor as AppConstants.sourceBitmap. A cancelled pick finishes the
 * launcher with nothing started.
 */
package com.meltavio.watereffect3dphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.AppConstants;
import com.meltavio.watereffect3dphoto.Activities.PhotoFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherOpensTheEditorOnThePickedPhoto() throws Exception {
        Activity launcher = AppLauncher.startLauncher();
        // Peeking leaves the request queued; the cancel test takes it with get instead.
        Intent pick = shadowOf(launcher).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        PhotoFrameActivity editor = AppLauncher.openEditor(AppLauncher.photoFile(AppLauncher.photo(Color.GREEN, Color.YELLOW)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_img)).getDrawable()).getBitmap();
        // Bitmap does not override equals, so this checks that both are the very same object.
        assertEquals(AppConstants.sourceBitmap, shown);
        assertEquals(80, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
        // (79, 39) is the bottom-right pixel of the 80 by 40 photo.
        assertEquals(Color.YELLOW, shown.getPixel(79, 39));
    }

    @Test
    public void aCancelledPickClosesTheAppWithNothingOpened() throws Exception {
        Activity launcher = AppLauncher.startLauncher();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Clears any plain start made alongside the pick, so the last check sees only what the
        // cancel starts.
        shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
