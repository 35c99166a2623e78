/*
 * Tests the editor end to end. Each test opens it through AppLauncher with a red-left, blue-right
 * photo and acts as a user would: clicking toolbar buttons, moving seek bars, sending touch
 * streams and delivering activity results. It then checks visible state such as panel visibility,
 * view transforms, colour filters and the bitmaps shown. The gesture helpers build MotionEvents by
 * hand in the down, pointer, move and up order a device sends.
 */
package com.meltavio.watereffect3dphoto;

import static com.meltavio.watereffect3dphoto.AppLauncher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AppConstants;
import com.google.android.gms.ads.AdView;
import com.meltavio.watereffect3dphoto.Activities.GalleryListActivity;
import com.meltavio.watereffect3dphoto.Activities.PhotoFrameActivity;
import com.meltavio.watereffect3dphoto.Views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Paired by index with PANEL_BUTTONS: the button at index i must open the panel at index i, so
     * the two arrays must keep the same order.
     */
    static final int[] PANELS = {R.id.adSeekLinear, R.id.adSeekBrightLinear, R.id.adSeekColorLinear,
            R.id.adSeekColorfilterLinear, R.id.adSeekOpacityLinear, R.id.adFrameListLinear, R.id.adStickerListLinear};
    static final int[] PANEL_BUTTONS = {R.id.iv_contrast, R.id.iv_brightness, R.id.iv_colorfilter,
            R.id.iv_colorfilter1, R.id.iv_opacity, R.id.iv_gallery, R.id.iv_sticker};

    /**
     * A panel must be visible exactly when its id equals panel, so passing 0, which is no resource
     * id, asserts that every panel is hidden.
     */
    static void assertOnlyVisible(Activity activity, int panel) {
        for (int id : PANELS) {
            assertEquals(id == panel, activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Sends a finger (or two) down at the first points, to the last points, and up again. */
    static void gesture(View view, float[][] from, float[][] to) {
        long t = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 match the pointer indexes, so index 1 in the action codes below
        // means the second finger.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[from.length];
        for (int i = 0; i < from.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, props, from, 1));
        if (from.length == 2) {
            // The shifted 1 puts pointer index 1 into the action, marking the second finger as the
            // one going down; this event carries both pointers.
            view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, from, 2));
        }
        // Sends five moves, at 0, 1/4, 1/2, 3/4 and all of the way: x from 100 to 160 passes 100,
        // 115, 130, 145 and 160. The first move, still at the start, gives two-finger listeners
        // their baseline.
        for (int step = 0; step <= 4; step++) {
            float[][] at = new float[from.length][];
            for (int i = 0; i < from.length; i++) {
                at[i] = new float[]{from[i][0] + (to[i][0] - from[i][0]) * step / 4, from[i][1] + (to[i][1] - from[i][1]) * step / 4};
            }
            view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, props, at, from.length));
        }
        if (from.length == 2) {
            view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, to, 2));
        }
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, props, to, 1));
    }

    static MotionEvent event(long time, int action, MotionEvent.PointerProperties[] props, float[][] points, int count) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void tap(View view, float x, float y) {
        // Every move stays on the same point and never passes the touch slop, so listeners treat
        // the gesture as a click.
        gesture(view, new float[][]{{x, y}}, new float[][]{{x, y}});
    }

    @Test
    public void theEditorOpensWithPanelsHiddenListsLoadedAndTheBanner() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        // The frame and sticker lists must hold 80 and 50 bitmaps, none of them null. The banner's
        // second child must be an AdView under the default network.
        assertOnlyVisible(editor, 0);
        assertEquals(80, PhotoFrameActivity.frameBitmaps.size());
        assertEquals(50, PhotoFrameActivity.stickerBitmaps.size());
        assertFalse(PhotoFrameActivity.frameBitmaps.contains(null));
        assertFalse(PhotoFrameActivity.stickerBitmaps.contains(null));

        View banner = editor.findViewById(R.id.adLinearBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((android.view.ViewGroup) banner).getChildAt(1) instanceof AdView);
        assertEquals(View.GONE, editor.findViewById(R.id.loadText).getVisibility());
    }

    @Test
    public void withNoNetworkTheBannerAreaIsHidden() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; the editor must then hide
        // the banner area and create no AdView.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PhotoFrameActivity editor = AppLauncher.openEditor();
        assertEquals(View.GONE, editor.findViewById(R.id.adLinearBanner).getVisibility());
        assertNull(editor.bannerAdView);
    }

    @Test
    public void thePhotoMovesAndZoomsAndATapOnItOrTheFrameClosesThePanels() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        ImageView photo = editor.findViewById(R.id.iv_img);
        View frame = editor.findViewById(R.id.adMainFrame);
        // The touches go to the frame, but the photo is what moves: a one-finger drag of 60 by 30
        // shows up as that translation.
        gesture(frame, new float[][]{{100, 100}}, new float[][]{{160, 130}});
        assertEquals(60, photo.getTranslationX(), 0.5);
        assertEquals(30, photo.getTranslationY(), 0.5);
        // The fingers start 100 px apart and spread to 200 px, so the scale doubles. Both fingers
        // stay on one horizontal line, so the angle never changes.
        gesture(frame, new float[][]{{100, 100}, {200, 100}}, new float[][]{{50, 100}, {250, 100}});
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(0, photo.getRotation(), 0.01);

        editor.findViewById(R.id.iv_contrast).performClick();
        // A tap on the frame, and separately a direct click on it, must close whichever panel is
        // open.
        tap(frame, 150, 150);
        assertOnlyVisible(editor, 0);

        editor.findViewById(R.id.iv_sticker).performClick();
        frame.performClick();
        assertOnlyVisible(editor, 0);
    }

    @Test
    public void eachToolbarButtonOpensItsOwnPanel() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        // The clicks run in a row without closing anything, so each button must also hide the
        // panel opened before it.
        for (int i = 0; i < PANELS.length; i++) {
            editor.findViewById(PANEL_BUTTONS[i]).performClick();
            assertOnlyVisible(editor, PANELS[i]);
        }
    }

    @Test
    public void rotateTurnsThePhotoNinetyDegreesATap() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        editor.findViewById(R.id.iv_rotate).performClick();
        assertEquals(90, editor.imageView.getRotation(), 0);
        editor.findViewById(R.id.iv_rotate).performClick();
        assertEquals(180, editor.imageView.getRotation(), 0);
    }

    @Test
    public void flipMirrorsThePhotoAndTheNextTapBringsItBack() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        editor.findViewById(R.id.iv_flip).performClick();
        Bitmap flipped = shown(editor.imageView);
        // In the red-left, blue-right photo, a mirrored image has blue at column 0 and red at
        // column 79.
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(79, 0));
        editor.findViewById(R.id.iv_flip).performClick();
        // assertSame requires the second flip to show the very object in
        // AppConstants.sourceBitmap, not a copy of it.
        assertSame(AppConstants.sourceBitmap, shown(editor.imageView));
    }

    @Test
    public void contrastAndBrightnessFilterThePhotoAndShowTheirValues() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        ColorMatrix matrix = new ColorMatrix();

        ((SeekBar) editor.findViewById(R.id.seekBarContrast)).setProgress(90);
        ((ColorMatrixColorFilter) editor.imageView.getColorFilter()).getColorMatrix(matrix);
        // Element 0 of the 4 by 5 colour matrix is the red scale and element 4 is the red offset.
        assertEquals(1.5f, matrix.getArray()[0], 0.001);
        assertEquals("90", ((TextView) editor.findViewById(R.id.txtContrastP)).getText().toString());

        SeekBar brightness = editor.findViewById(R.id.seekBarBright);
        TextView brightnessText = editor.findViewById(R.id.txtBrightP);
        // Progress 375 must give a red offset of 125 but a label of 25, and 250 must show 0.
        brightness.setProgress(375);
        ((ColorMatrixColorFilter) editor.imageView.getColorFilter()).getColorMatrix(matrix);
        assertEquals(125, matrix.getArray()[4], 0.001);
        assertEquals("25", brightnessText.getText().toString());
        brightness.setProgress(250);
        assertEquals("0", brightnessText.getText().toString());
    }

    @Test
    public void tintOverlayAndOpacityBarsFilterAndZeroClears() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        SeekBar tint = editor.findViewById(R.id.seekBarColor);
        // Tint acts on the frame image and the overlay bar acts on the photo; for both, 40 sets a
        // PorterDuff filter and 0 removes the filter.
        tint.setProgress(40);
        assertTrue(editor.frameImage.getColorFilter() instanceof PorterDuffColorFilter);
        tint.setProgress(0);
        assertNull(editor.frameImage.getColorFilter());

        SeekBar overlay = editor.findViewById(R.id.seekBarColorfilter);
        overlay.setProgress(40);
        assertTrue(editor.imageView.getColorFilter() instanceof PorterDuffColorFilter);
        overlay.setProgress(0);
        assertNull(editor.imageView.getColorFilter());

        ((SeekBar) editor.findViewById(R.id.seekBarOpacity)).setProgress(100);
        assertEquals(100, editor.frameImage.getImageAlpha());
    }

    @Test
    public void aTapOnAFrameInTheScrolledListPutsItOverThePhoto() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        editor.findViewById(R.id.iv_gallery).performClick();
        // Opening the panel needs a layout pass, which runs on the main looper, before the list
        // has children.
        idle();
        HorizontalListView frames = editor.findViewById(R.id.listFrames);
        int cell = frames.getChildAt(0).getWidth();
        // Cells must be square at the list's height, so cell is both the width and the height of
        // one item.
        assertEquals(frames.getHeight(), cell);

        tap(frames, cell * 2.5f, cell / 2f);
        assertSame(PhotoFrameActivity.frameBitmaps.get(2), shown(editor.frameImage));

        // Dragging one cell to the left scrolls the row by one cell, so the same tap point now
        // hits position 3; idle runs the relayout that the scroll requested.
        gesture(frames, new float[][]{{cell * 3f, 10}}, new float[][]{{cell * 2f, 10}});
        idle();
        tap(frames, cell * 2.5f, cell / 2f);
        assertSame(PhotoFrameActivity.frameBitmaps.get(3), shown(editor.frameImage));
    }

    @Test
    public void changePhotoReopensTheGalleryListAndShowsThePhotoItReturns() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        // Pausing tasks before the click keeps the editor's background task queued, so the Loading
        // dialog can be checked before the task and its 1200 ms of posted work run.
        PausedExecutorService background = AppLauncher.pauseTasks();
        editor.findViewById(R.id.iv_camera).performClick();
        AppLauncher.runTask(background, "Loading", 1200);

        Intent reopen = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Removes the extra entry that startActivityForResult leaves among plain starts, as
        // AppLauncher.pick does.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryListActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("reopen", false));

        // Builds the gallery screen from the exact intent the editor sent, so the reopen extra
        // takes effect.
        Activity gallery = Robolectric.buildActivity(GalleryListActivity.class, reopen).setup().get();
        AppLauncher.pick(gallery, AppLauncher.photoFile(AppLauncher.photo(Color.GREEN, Color.GREEN)));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        shadowOf(editor).receiveResult(reopen, Activity.RESULT_OK, null);
        // Pixel (79,39) was blue in the first photo, so green there shows that the editor now
        // displays the new pick.
        assertEquals(Color.GREEN, shown(editor.imageView).getPixel(79, 39));
    }

    @Test
    public void backAsksBeforeLeavingAndTheUpArrowCloses() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit without saving image?", shadowOf(ask).getMessage().toString());
        // The negative button must leave the editor open and the positive one must finish it; idle
        // lets the dialog's click handling run.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        PhotoFrameActivity other = AppLauncher.openEditor();
        // The home item must finish the editor at once, with no exit dialog.
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void resultsOfOtherScreensSetTheFrameOrCloseTheEditor() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        // Sets the static the editor reads when request 2 comes back OK; this drawable's intrinsic
        // width is 24.
        AppConstants.frameResId = R.drawable.ic_text_alignleft;
        Intent frameScreen = new Intent();
        // Starting an empty intent for result registers request code 2 with the shadow, so
        // receiveResult can answer it.
        editor.startActivityForResult(frameScreen, 2);
        shadowOf(editor).receiveResult(frameScreen, Activity.RESULT_OK, new Intent());
        assertNotNull(editor.frameImage.getDrawable());
        assertEquals(24, editor.frameImage.getDrawable().getIntrinsicWidth());

        Intent home = new Intent();
        editor.startActivityForResult(home, 20);
        // Request 20 must close the editor only when the ToHome extra is true.
        shadowOf(editor).receiveResult(home, Activity.RESULT_OK, new Intent().putExtra("ToHome", false));
        assertFalse(editor.isFinishing());
        shadowOf(editor).receiveResult(home, Activity.RESULT_OK, new Intent().putExtra("ToHome", true));
        assertTrue(editor.isFinishing());
    }
}
