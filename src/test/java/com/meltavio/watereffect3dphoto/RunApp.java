/*
 * Opens the editor on a photo, draws its whole window into a bitmap and saves that as a PNG. The
 * photo is the file named by the photo property, or else one AppLauncher builds from red and blue.
 */
package com.meltavio.watereffect3dphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.meltavio.watereffect3dphoto.Activities.PhotoFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (mvn -B test -Dtest=RunApp [-Dphoto=FILE]) and writes the
 * editor's screen to target/editor.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("photo");
        File file = photo != null ? new File(photo) : AppLauncher.photoFile(AppLauncher.photo(Color.RED, Color.BLUE));
        PhotoFrameActivity editor = AppLauncher.openEditor(file);

        View screen = editor.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target/editor.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("editor screen written to " + out.getAbsolutePath());
    }
}
