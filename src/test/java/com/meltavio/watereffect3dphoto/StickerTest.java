/*
 * Drives stickers in the editor's mainFrame. Image stickers come from the strip or from another
 * screen's result, text stickers come from the text dialog, and snap text comes from its own
 * dialog. Touches go through EditorTest's tap and gesture on the frame and reach the sticker under
 * the finger. A sticker's controls count as shown when its delete control is visible, and the id
 * of each added sticker must appear in editor.viewIds.
 */
package com.meltavio.watereffect3dphoto;

import static com.meltavio.watereffect3dphoto.AppLauncher.idle;
import static com.meltavio.watereffect3dphoto.EditorTest.gesture;
import static com.meltavio.watereffect3dphoto.EditorTest.shown;
import static com.meltavio.watereffect3dphoto.EditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.StickerImageView;
import com.StickerTextView;
import com.meltavio.watereffect3dphoto.Activities.PhotoFrameActivity;
import com.meltavio.watereffect3dphoto.Views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    /**
     * Assumes square cells as tall as the strip. With a 100-pixel strip, position 1 is tapped at x
     * 150, y 50.
     */
    static StickerImageView addListSticker(PhotoFrameActivity editor, int position) {
        editor.findViewById(R.id.iv_sticker).performClick();
        idle();
        HorizontalListView stickers = editor.findViewById(R.id.listStickers);
        int cell = stickers.getHeight();
        tap(stickers, cell * (position + 0.5f), cell / 2f);
        idle();
        // Each new sticker is expected to be appended last to mainFrame.
        return (StickerImageView) editor.mainFrame.getChildAt(editor.mainFrame.getChildCount() - 1);
    }

    static boolean controlsShown(StickerImageView sticker) {
        return sticker.deleteControl.getVisibility() == View.VISIBLE;
    }

    @Test
    public void stickersAreAddedMovedAndTouchingOneShowsOnlyItsControls() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        StickerImageView first = addListSticker(editor, 0);
        StickerImageView second = addListSticker(editor, 1);
        // The sticker shows the very bitmap at index 1 of the shared stickerBitmaps list.
        assertSame(PhotoFrameActivity.stickerBitmaps.get(1), shown(second.image));
        assertTrue(editor.viewIds.contains(first.getId()));
        assertTrue(editor.viewIds.contains(second.getId()));

        FrameLayout frame = editor.mainFrame;
        // A one-finger drag from (40,40) to (200,140) reaches the second sticker, which was added
        // last, and moves it 160 in x.
        gesture(frame, new float[][]{{40, 40}}, new float[][]{{200, 140}});
        assertEquals(160, second.getTranslationX(), 0.5);
        // The fingers start 80 apart horizontally and end 160 apart vertically around the same
        // midpoint (200,140). So the scale doubles, and the line between the fingers turns from
        // 180 to -90 degrees, a turn of 90.
        gesture(frame, new float[][]{{240, 140}, {160, 140}}, new float[][]{{200, 220}, {200, 60}});
        assertEquals(2, second.getScaleX(), 0.01);
        // Adding 360 before the modulo makes both -270 and 90 read as 90.
        assertEquals(90, (second.getRotation() + 360) % 360, 0.01);

        // The second sticker has moved away, so this tap lands on the first.
        tap(frame, 40, 40);
        assertTrue(controlsShown(first));
        assertFalse(controlsShown(second));

        frame.performClick();
        assertFalse(controlsShown(first));

        // performClick works even though the control is hidden, and it removes the sticker.
        first.deleteControl.performClick();
        assertEquals(-1, frame.indexOfChild(first));
    }

    @Test
    public void aStickerFromAnotherScreenIsAddedAndATapShowsItsOwnControls() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        Intent stickerScreen = new Intent();
        // receiveResult matches this intent to the pending request with code 3, which runs the
        // editor's result handling with the stickerID extra.
        editor.startActivityForResult(stickerScreen, 3);
        shadowOf(editor).receiveResult(stickerScreen, Activity.RESULT_OK,
                new Intent().putExtra("stickerID", R.drawable.ic_text_alignright));
        // Index 2 is used because the frame already holds two children before any sticker, as the
        // text tests also assume.
        StickerImageView fromScreen = (StickerImageView) editor.mainFrame.getChildAt(2);
        assertTrue(editor.viewIds.contains(fromScreen.getId()));
        // A transparent pixel at (3,12) and an inked one at (20,12) show that the drawable was
        // drawn into the sticker.
        assertEquals(Color.TRANSPARENT, shown(fromScreen.image).getPixel(3, 12));
        assertTrue(Color.alpha(shown(fromScreen.image).getPixel(20, 12)) > 0);

        StickerImageView fromList = addListSticker(editor, 0);
        // Moves the list sticker off the top-left, so the tap at (20,20) can only hit the screen
        // sticker.
        gesture(editor.mainFrame, new float[][]{{30, 30}}, new float[][]{{230, 130}});
        tap(editor.mainFrame, 20, 20);
        assertTrue(controlsShown(fromScreen));
        assertFalse(controlsShown(fromList));
    }

    @Test
    public void aTextStickerTakesTheFontColourAndTextOfTheDialog() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        editor.findViewById(R.id.iv_text).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.adEdittext)).setText("Hello");
        dialog.findViewById(R.id.iv_fontstyle).performClick();
        idle();
        GridView fonts = dialog.findViewById(R.id.adGridFontList);
        assertEquals(20, fonts.getAdapter().getCount());
        fonts.performItemClick(fonts.getChildAt(2), 2, 2);
        dialog.findViewById(R.id.iv_color).performClick();
        idle();
        GridView colours = dialog.findViewById(R.id.ddGridColorList);
        colours.performItemClick(colours.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.iv_gravity).performClick();
        // The mask drops the vertical gravity; one gravity click is expected to give RIGHT.
        assertEquals(Gravity.RIGHT, ((EditText) dialog.findViewById(R.id.adEdittext)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        dialog.findViewById(R.id.iv_done).performClick();
        idle();

        StickerTextView sticker = (StickerTextView) editor.mainFrame.getChildAt(2);
        assertEquals("Hello", sticker.text.getText().toString());
        assertNotNull(editor.currentTypeface);
        assertSame(editor.currentTypeface, sticker.text.getTypeface());
        assertEquals(Color.RED, sticker.text.getCurrentTextColor());
        assertFalse(dialog.isShowing());

        editor.findViewById(R.id.iv_text).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A dialog closes on the release of the back key, so it still shows after the press alone.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isShowing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isShowing());
    }

    @Test
    public void snapTextNeedsTextAndCanBeDragged() throws Exception {
        PhotoFrameActivity editor = AppLauncher.openEditor();
        editor.findViewById(R.id.iv_SnapText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With empty text, done only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("Please Enter Text !", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.adEdittext)).setText("Snap");
        dialog.findViewById(R.id.iv_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        TextView text = (TextView) editor.mainFrame.getChildAt(2);
        assertEquals("Snap", text.getText().toString());

        // Grabs the text at its vertical centre; dragging 40 pixels down sets translationY to 40.
        float y = text.getTop() + text.getHeight() / 2f;
        gesture(editor.mainFrame, new float[][]{{160, y}}, new float[][]{{160, y + 40}});
        assertEquals(40, text.getTranslationY(), 0.5);
    }
}
