/*
 * Reads two statics of PhotoFrameActivity at different times: the file path once in onCreate to
 * show the picture, and the Uri string at each tap to share it. A save made after the screen opens
 * is therefore shared but not shown.
 */
package com.meltavio.watereffect3dphoto.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meltavio.watereffect3dphoto.R;

/**
 * Shows the picture that PhotoFrameActivity saved last and shares it through the system's share
 * sheet.
 */
public class ShareImageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ImageView imageView = (ImageView) findViewById(R.id.iv_share_image);
        // decodeFile returns null when the path holds no decodable image, and the view is then
        // left empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(PhotoFrameActivity.savedImagePath));

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(PhotoFrameActivity.savedImageUri));
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        });
    }
}
