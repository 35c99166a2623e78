/*
 * Runs entirely through the pick result. onCreate starts the pick, onActivityResult stores the
 * decoded photo in a static that the editor shows, and every path through it ends in finish().
 */
package com.meltavio.watereffect3dphoto.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.AppConstants;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start, and the gallery list that the editor reopens: asks the system's gallery for one
 * photo and decodes it into AppConstants.sourceBitmap. Opened with "reopen" it returns RESULT_OK
 * to the editor; otherwise it opens the editor. A cancelled pick only closes it.
 */
public class GalleryListActivity extends Activity {
    public static final int PICK_PHOTO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when state is being restored, so recreating the activity while the picker is
        // open does not start a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, PICK_PHOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // BitmapFactory returns null when it cannot decode the data, and then the static
                // holds null.
                AppConstants.sourceBitmap = BitmapFactory.decodeStream(in);
                in.close();

                // The editor reopens this screen with the extra set to true and waits for its
                // result; a missing extra means a fresh start, so the editor is opened instead.
                if (getIntent().getBooleanExtra("reopen", false)) {
                    setResult(RESULT_OK);
                } else {
                    startActivity(new Intent(this, PhotoFrameActivity.class));
                }
            } catch (IOException e) {
                Log.e("GalleryListActivity", "the picked photo could not be read", e);
            }
        }
        // Also reached on a cancelled pick and on a read failure; no result is set then, so a
        // waiting caller gets RESULT_CANCELED.
        finish();
    }
}
