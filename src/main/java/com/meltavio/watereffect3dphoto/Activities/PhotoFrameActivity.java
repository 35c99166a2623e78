/*
 * Edits one photo shared through AppConstants.sourceBitmap: the photo view can be rotated,
 * mirrored and given contrast, brightness or random color filters, an overlay frame from the
 * assets can be picked, tinted and faded, and draggable image and text stickers are stacked on the
 * same FrameLayout. Toolbar buttons all route to the activity's onClick switch, which hides the
 * tool panels and shows at most one. Saving captures that FrameLayout on the UI thread, trims
 * fully transparent borders, writes a JPEG to external storage on a background thread, then offers
 * a done dialog leading to the share screen, sometimes after a Facebook interstitial. Banner and
 * interstitial ads are created only conditionally, so every ad call checks for null first.
 */
package com.meltavio.watereffect3dphoto.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavio.watereffect3dphoto.R;
import com.meltavio.watereffect3dphoto.Views.HorizontalListView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ImageTouchListener;
import com.FontListAdapter;
import com.BitmapListAdapter;
import com.TextTouchListener;
import com.StickerImageView;
import com.StickerTextView;
import com.google.android.gms.ads.AdListener;
import com.ControlItemListeners;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.AppConstants;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The activity is itself the click listener for the toolbar buttons and for mainFrame, so one
 * switch in onClick handles them by view id; a new button needs a case there or it falls to the
 * empty default.
 */
public class PhotoFrameActivity extends Activity implements OnClickListener {
    public LinearLayout mainLayout;
    public FrameLayout mainFrame;
    public ImageView imageView, frameImage;

    /**
     * Filled in SaveImageTask.onPreExecute from trimTransparentBounds and read in doInBackground,
     * so it holds the most recent capture.
     */
    public Bitmap savedBitmap;
    public static String savedImageUri, savedImagePath;
    /**
     * flipCount's parity picks the bitmap shown on flip, odd mirrored and even original;
     * rotateCount is only incremented by the rotate button. Both restart at 0 in onCreate.
     */
    public int flipCount, rotateCount;

    public GridView colorGrid;
    public GridView fontGrid;
    public LinearLayout fontListLayout;
    public LinearLayout colorListLayout;
    public LinearLayout flipLayout;
    public LinearLayout rotateLayout;
    public LinearLayout contrastButton;
    public LinearLayout brightnessButton;
    public LinearLayout colorFilterButton;
    public LinearLayout colorFilter1Button;
    public LinearLayout opacityButton;
    public LinearLayout colorLayout;
    public LinearLayout opacityLayout;
    public LinearLayout stickerListLayout;
    public LinearLayout frameListLayout;
    public LinearLayout colorFilterLayout;
    public HorizontalListView stickerList;
    public HorizontalListView frameList;
    /**
     * Static lists filled from assets in onCreate; a list index is the adapter position of the
     * matching strip item, which is the asset number minus one. They are emptied before loading,
     * or a recreated activity would append a second set after the first.
     */
    public static ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    public static ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();

    /**
     * Shared by both text dialogs and by addTextSticker; starts white and keeps the last picked
     * palette color across dialog openings.
     */
    public int textColor = Color.WHITE;

    /**
     * Set only by the font grids in the two text dialogs and then reused for every later text and
     * text sticker; until a font is picked it is null.
     */
    public Typeface currentTypeface;

    /**
     * State of the alignment button in showAddTextDialog: 0 is centered, and each tap advances 0
     * to 1 (right), 1 to 2 (left), 2 to 0 (center). As a field it survives closing the dialog, so
     * the next opening continues the cycle from where it stopped.
     */
    public int alignState;

    public EditText textEditor;
    public Bundle extras;
    public StickerImageView currentSticker;
    public int currentViewId;
    /**
     * Counts of numbered asset files: loadStickers reads Emoji/emoji_1.png to emoji_50.png and
     * loadFrames reads Data/frame_1.png to frame_80.png, so each count must match the files
     * present.
     */
    public int stickerResId, emojiCount = 50, frameCount = 80;

    /**
     * Remembers which flow ran last: OpenGalleryTask stores R.id.iv_gallery and the save menu item
     * stores R.id.menu_save. Only the menu_save value is checked, when an interstitial is
     * dismissed, to go on to the share screen; the done button leaves whatever value was stored
     * earlier.
     */
    public int pendingAction;

    /**
     * Created by SaveImageTask only when null and reset to null once dismissed, so each save after
     * a shown ad loads a fresh one.
     */
    public InterstitialAd interstitialAd;

    /**
     * Callback the plain-text dialog (showTextDialog) uses to put its result on screen; textAdder
     * is the one implementation here.
     */
    public interface TextAddListener {
        void addText(String text, int color, Typeface typeFace);
    }

    /**
     * Ids of every sticker added, in the order added, used to look stickers up in mainFrame when
     * hiding or showing their control handles. Nothing removes an entry; an id whose view is gone
     * makes findViewById return null, which the instanceof checks skip.
     */
    public ArrayList<Integer> viewIds = new ArrayList<Integer>();

    /**
     * Brightness and contrast variables
     */
    public TextView contrastText, brightnessText;
    public LinearLayout contrastLayout;
    public LinearLayout brightnessLayout;
    /**
     * Reused by the contrast bar: setContrast overwrites all twenty entries on each move, so no
     * earlier contrast value carries over.
     */
    public ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * A 4x5 color matrix in row-major order, one row each for red, green, blue and alpha, the
     * fifth column being an offset added after scaling. It starts as the identity; applyBrightness
     * changes only the red, green and blue offsets.
     */
    public float[] brightnessValues = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    /**
     * Banner ad
     */
    public AdView bannerAdView;

    /**
     * Scales red, green and blue by c + 1 around mid-gray and leaves alpha alone. The translate
     * term keeps 127.5 fixed: with c = 1, scale is 2 and translate is (-1 + 0.5) * 255 = -127.5,
     * so 127.5 stays 127.5 and 200 becomes 272.5, which the color filter clamps to 255. c = 0
     * gives the identity. Earlier contents of cm are replaced.
     */
    public static void setContrast(ColorMatrix cm, float c) {
        float scale = c + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        cm.set(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Converts a hue in degrees and saturation and value in 0..1 to a fully opaque ARGB int.
     */
    public static int hsvToColor(float h, float s, float v) {
        float hsv[] = {h, s, v};
        return Color.HSVToColor(255, hsv);
    }

    /**
     * Alignment state for showTextDialog, cycling like alignState but kept apart, so the two
     * dialogs do not move each other's cycle.
     */
    public int textDialogAlignState;

    /**
     * Order matters: each view is looked up before a listener or visibility call uses it, and
     * loadStickers and loadFrames run last because they attach adapters to stickerList and
     * frameList found above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoframe);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = (LinearLayout) findViewById(R.id.adFrameLinearMain);
        mainFrame = (FrameLayout) findViewById(R.id.adMainFrame);

        imageView = (ImageView) findViewById(R.id.iv_img);

        // The photo view shows the shared source bitmap; the flip and gallery-result paths set
        // this same bitmap back when they restore the original.
        imageView.setImageBitmap(AppConstants.sourceBitmap);
        imageView.setOnTouchListener(new ImageTouchListener());
        // Tapping the photo closes the tool panels; unlike a tap on mainFrame it leaves sticker
        // control handles as they are.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);
            }
        });
        frameImage = (ImageView) findViewById(R.id.iv_frm);

        // These buttons are fields declared further down the class.
        doneLayout = (LinearLayout) findViewById(R.id.iv_done);
        stickerButton = (LinearLayout) findViewById(R.id.iv_sticker);

        snapTextButton = (LinearLayout) findViewById(R.id.iv_SnapText);
        textButton = (LinearLayout) findViewById(R.id.iv_text);
        cameraButton = (LinearLayout) findViewById(R.id.iv_camera);
        galleryButton = (LinearLayout) findViewById(R.id.iv_gallery);
        flipLayout = (LinearLayout) findViewById(R.id.iv_flip);

        rotateLayout = (LinearLayout) findViewById(R.id.iv_rotate);

        contrastButton = (LinearLayout) findViewById(R.id.iv_contrast);
        brightnessButton = (LinearLayout) findViewById(R.id.iv_brightness);
        colorFilterButton = (LinearLayout) findViewById(R.id.iv_colorfilter);
        colorFilter1Button = (LinearLayout) findViewById(R.id.iv_colorfilter1);

        opacityButton = (LinearLayout) findViewById(R.id.iv_opacity);

        contrastLayout = (LinearLayout) findViewById(R.id.adSeekLinear);
        brightnessLayout = (LinearLayout) findViewById(R.id.adSeekBrightLinear);
        colorLayout = (LinearLayout) findViewById(R.id.adSeekColorLinear);
        colorFilterLayout = (LinearLayout) findViewById(R.id.adSeekColorfilterLinear);

        opacityLayout = (LinearLayout) findViewById(R.id.adSeekOpacityLinear);
        frameListLayout = (LinearLayout) findViewById(R.id.adFrameListLinear);
        stickerListLayout = (LinearLayout) findViewById(R.id.adStickerListLinear);

        stickerList = (HorizontalListView) findViewById(R.id.listStickers);
        frameList = (HorizontalListView) findViewById(R.id.listFrames);

        snapTextButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        colorFilterButton.setOnClickListener(this);
        colorFilter1Button.setOnClickListener(this);

        opacityButton.setOnClickListener(this);

        mainFrame.setOnClickListener(this);
        doneLayout.setOnClickListener(this);

        // All seven tool panels start hidden; the toolbar cases in onClick then show at most one.
        contrastLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        frameListLayout.setVisibility(View.GONE);
        stickerListLayout.setVisibility(View.GONE);
        colorFilterLayout.setVisibility(View.GONE);

        // A banner is built only when a network is reported. Without one the banner container is
        // hidden and bannerAdView stays null, which onPause, onResume and onDestroy check for.
        if (isNetworkAvailable()) {
            bannerAdView = new AdView(this);
            bannerAdView.setAdSize(AdSize.BANNER);
            bannerAdView.setAdUnitId(getResources().getString(R.string.admob_banner));
            RelativeLayout linearLayoutBanner = (RelativeLayout) findViewById(R.id.adLinearBanner);
            linearLayoutBanner.addView(bannerAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
            // The listener is attached after loadAd has been called; its callbacks arrive later.
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure both the ad view and its container are hidden so the empty slot
                    // takes no space.
                    if (bannerAdView.getVisibility() == View.VISIBLE) {
                        bannerAdView.setVisibility(View.GONE);
                    }
                    RelativeLayout linearLayoutBanner = (RelativeLayout) findViewById(R.id.adLinearBanner);
                    linearLayoutBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    if (bannerAdView.getVisibility() == View.GONE) {
                        bannerAdView.setVisibility(View.VISIBLE);
                    }

                    // The loadText view is hidden once an ad is present.
                    findViewById(R.id.loadText).setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            RelativeLayout linearLayoutBanner = (RelativeLayout) findViewById(R.id.adLinearBanner);
            linearLayoutBanner.setVisibility(View.GONE);
        }
        // Both counters restart at zero for a new activity, matching the unflipped, unrotated
        // photo just set.
        rotateCount = 0;
        flipCount = 0;

        SeekBar contrastSeek = (SeekBar) findViewById(R.id.seekBarContrast);
        contrastText = (TextView) findViewById(R.id.txtContrastP);
        contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar position becomes c = progress / 180: progress 90 gives c = 0.5, so scale
                // 1.5 and translate -63.75. setColorFilter replaces whatever filter the photo had,
                // so moving this bar drops an applied brightness or color overlay, and moving
                // those bars drops the contrast.
                PhotoFrameActivity.setContrast(colorMatrix, progress / 180.0f);
                imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                contrastText.setText(progress + "");
            }
        });

        SeekBar brightnessSeek = (SeekBar) findViewById(R.id.seekBarBright);
        brightnessText = (TextView) findViewById(R.id.txtBrightP);
        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is progress as a percentage of 500 minus 50, cast to int: progress 400
                // gives 80 - 50 = 30, progress 100 gives 20 - 50 = -30, and 250 gives 0.
                applyBrightness(imageView, progress);
                if (progress == 250) {
                    brightnessText.setText("0");
                } else if (progress > 250) {
                    brightnessText.setText(((int) ((progress / 500.0f) * 100) - 50) + "");
                } else {
                    brightnessText.setText(((int) ((progress / 500.0f) * 100) - 50) + "");
                }
            }
        });

        SeekBar colorSeek = (SeekBar) findViewById(R.id.seekBarColor);
        colorSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any non-zero position tints the frame with a fresh random color, each channel
                // from 0 to 254 since nextInt(255) excludes 255, so the position itself only
                // matters at 0, which removes the tint. MULTIPLY blends the frame's pixels with
                // that color.
                Random rnd = new Random();

                if (progress == 0) {
                    frameImage.clearColorFilter();
                } else {
                    frameImage.setColorFilter(
                            new PorterDuffColorFilter(
                                    Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)), PorterDuff.Mode.MULTIPLY));
                }
            }
        });

        SeekBar colorFilterSeek = (SeekBar) findViewById(R.id.seekBarColorfilter);
        colorFilterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same scheme on the photo with OVERLAY blending: 0 clears the filter, any other
                // position picks a new random color. Clearing also removes contrast or brightness,
                // since the photo holds only one filter.
                Random rnd = new Random();

                if (progress == 0) {
                    imageView.clearColorFilter();
                } else {
                    imageView.setColorFilter(new PorterDuffColorFilter(Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)), PorterDuff.Mode.OVERLAY));
                }

            }
        });

        SeekBar opacitySeek = (SeekBar) findViewById(R.id.seekBarOpacity);
        // Opacity runs 0 to 255 and starts at 255, fully opaque; setAlpha on frameImage takes the
        // same 0 to 255 range.
        opacitySeek.setMax(255);
        opacitySeek.setProgress(255);
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frameImage.setAlpha(progress);
            }
        });

        /**
         * Load frames and stickers
         */
        frameBitmaps.clear();
        stickerBitmaps.clear();

        // Runs after both static lists were emptied, so each list holds only this instance's
        // decoded assets. All 130 files are decoded here on the UI thread during onCreate.
        loadStickers();
        loadFrames();
    }

    /**
     * Assigned when either text dialog opens; showTextDialog's done button uses it to hide the
     * keyboard.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Puts a plain TextView, not a sticker, centered across the full width of mainFrame on the
     * black_trans background color. It gets no id and is not added to viewIds, so hideControlItems
     * and the sticker listeners never touch it.
     */
    public TextAddListener textAdder = new TextAddListener() {
        @Override
        public void addText(String text, int color, Typeface typeFace) {
            TextView textView = new TextView(PhotoFrameActivity.this);
            textView.setOnTouchListener(new TextTouchListener(PhotoFrameActivity.this, false, true, false));

            textView.setText(text);
            textView.setTypeface(typeFace);
            textView.setTextColor(color);
            textView.setBackgroundColor(getResources().getColor(R.color.black_trans));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setPadding(10, 5, 10, 5);
            mainFrame.addView(textView);
        }
    };

    /**
     * Asset file names for the font grid; a grid position indexes this array, and each name must
     * match an asset file exactly, including the upper-case extensions on some entries.
     */
    public String fontNames[] = new String[]{
            "avenirl_roman.otf",
            "font1.ttf",
            "font2.ttf",
            "font3.ttf",
            "font5.ttf",
            "font6.ttf",
            "font7.ttf",
            "font8.ttf",
            "font9.ttf",
            "font10.TTF",
            "font11.ttf",
            "font12.ttf",
            "font14.TTF",
            "font16.TTF",
            "font17.ttf",
            "font18.ttf",
            "font19.ttf",
            "font20.ttf",
            "font21.ttf",
            "font22.ttf"};

    /**
     * Builds the color grid's palette in four groups. Hue runs 0 to 360 in steps of 20, which is
     * 19 hues with 360 repeating 0, so the list holds 19 pure colors, 57 lighter tints at
     * saturation 1/4, 1/2 and 3/4, 38 darker shades at value 1/2 and 3/4, then grays from black
     * upward. A new list is built on each call.
     */
    public static ArrayList createColorPalette() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        float h;
        float s;
        float v;

        for (h = 0; h <= 360; h += 20) {
            s = 1.f;
            v = 1.f;
            colors.add(hsvToColor(h, s, v));
        }

        s = 1.f;
        for (h = 0; h <= 360; h += 20) {
            v = 1.f;
            colors.add(hsvToColor(h, s / 4, v));
            colors.add(hsvToColor(h, s / 2, v));
            colors.add(hsvToColor(h, s / 4 * 3, v));
        }

        v = 1.f;
        for (h = 0; h <= 360; h += 20) {
            s = 1.f;
            colors.add(hsvToColor(h, s, v / 2));
            colors.add(hsvToColor(h, s, v / 4 * 3));
        }

        // Saturation 0 makes hue irrelevant, so this loop yields grays whose value rises by 0.1
        // per step, summed in float.
        for (v = 0.f; v <= 1.f; v += 0.1f) {
            h = 0.f;
            s = 0.f;
            colors.add(hsvToColor(h, s, v));
        }
        return colors;
    }

    /**
     * The brightnessValues array is kept between calls, and each call replaces the view's whole
     * color filter, so it also drops contrast or a color overlay.
     */
    public final void applyBrightness(ImageView view, int brightness) {
        // Writes the offset column of the red, green and blue rows (indices 4, 9, 14); alpha is
        // left alone. The offset is brightness minus 250, the bar's midpoint where its label
        // shows 0: 0 darkens by 250, 250 leaves colors as they are, and 500 adds 250.
        brightnessValues[4] = brightness - 250;
        brightnessValues[9] = brightness - 250;
        brightnessValues[14] = brightness - 250;

        view.setColorFilter(new ColorMatrixColorFilter(brightnessValues));
    }

    /**
     * Returns a new mirrored bitmap built from src: type 1 mirrors top to bottom, type 2 mirrors
     * left to right, any other type returns null. The true flag asks for filtering when the matrix
     * is applied; here only type 2 is used.
     */
    public static Bitmap flipBitmap(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            // flip vertical
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            // flip horizontal
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Runs through OpenGalleryTask so a progress dialog is shown for a fixed delay before the
     * gallery activity starts.
     */
    public final void openGallery() {
        new OpenGalleryTask().execute();
    }

    /**
     * Hides the control handles of every sticker still in mainFrame. Ids whose view is gone give
     * null and fall through both instanceof checks.
     */
    public final void hideControlItems() {
        for (int count = 0; count < viewIds.size(); count++) {
            View child = mainFrame.findViewById(viewIds.get(count));
            if (child instanceof StickerImageView) {
                ((StickerImageView) child).setControlItemsHidden(true);
            }
            if (child instanceof StickerTextView) {
                ((StickerTextView) child).setControlItemsHidden(true);
            }
        }
    }

    /**
     * Callers hide sticker handles before this, and SaveImageTask.onPreExecute captures the frame
     * synchronously inside execute, so the handles are already hidden when the picture is taken.
     */
    public final void saveImage() {
        Log.v("TAG", "saveImageInCache is called");
        new SaveImageTask().execute();
    }

    /**
     * Set only by showAddTextDialog; showTextDialog uses local variables of the same names
     * instead.
     */
    public ImageView keyboardButton, fontStyleButton, gravityButton, doneTextButton, colorButton;

    /**
     * Opens the full-screen text dialog whose done button hands non-empty text with the shared
     * color and typeface to textAdder and closes; empty text only shows a toast and keeps the
     * dialog open. Alignment here follows textDialogAlignState and changes only the editor, not
     * the added text, which textAdder always centers.
     */
    public void showTextDialog() {
        final Dialog imageDialog = new Dialog(this);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.dialog_addtext);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up as the dialog opens, since the editor takes focus just
        // below.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final TextView previewText = new TextView(PhotoFrameActivity.this);

        textEditor = (EditText) imageDialog.findViewById(R.id.adEdittext);
        textEditor.requestFocus();

        final LinearLayout fontListLayout = (LinearLayout) imageDialog.findViewById(R.id.lyfontlist);
        fontListLayout.setVisibility(View.GONE);
        final GridView fontGrid = (GridView) imageDialog.findViewById(R.id.adGridFontList);

        FontListAdapter fontAdapter = new FontListAdapter(this, fontNames);
        fontGrid.setAdapter(fontAdapter);

        fontGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A typeface is created from the asset on every pick and kept in currentTypeface,
                // so it also applies to later texts and text stickers.
                currentTypeface = Typeface.createFromAsset(getAssets(), fontNames[position]);
                textEditor.setTypeface(currentTypeface);
                previewText.setTypeface(currentTypeface);
            }
        });
        final LinearLayout colorListDialogLayout = (LinearLayout) imageDialog.findViewById(R.id.lycolorlist);
        colorListDialogLayout.setVisibility(View.GONE);
        GridView colorGrid = (GridView) imageDialog.findViewById(R.id.ddGridColorList);
        // The palette is rebuilt for each dialog; colorCodes is final so the adapter's getView can
        // read it.
        final ArrayList colorCodes = createColorPalette();

        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_list_item_1, colorCodes) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;

                // Each cell is emptied of text and filled with its palette color. Fresh
                // AbsListView params are set first so the cast below always succeeds, then resized
                // to 80 by 80 pixels and set again for the change to take.
                textView.setBackgroundColor((Integer) colorCodes.get(position));
                textView.setText("");
                AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

                textView.setLayoutParams(listParams);

                listParams = (AbsListView.LayoutParams) textView.getLayoutParams();
                listParams.width = 80;
                listParams.height = 80;

                textView.setLayoutParams(listParams);
                textView.requestLayout();
                return view;
            }
        };
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adView, View target,
                                    int position, long id) {
                // The adapter's items are the palette Integers, so the item is the ARGB color
                // itself; it becomes the shared textColor.
                textColor = (Integer) adView.getItemAtPosition(position);
                textEditor.setTextColor(textColor);
                previewText.setTextColor(textColor);
            }
        });
        // Shows the keyboard and closes both picker panels, so only one of keyboard, font grid and
        // color grid is up at a time.
        ImageView keyboardButton = (ImageView) imageDialog.findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textEditor, InputMethodManager.SHOW_FORCED);

                fontListLayout.setVisibility(View.GONE);
                colorListDialogLayout.setVisibility(View.GONE);
            }
        });
        ImageView fontStyleButton = (ImageView) imageDialog.findViewById(R.id.iv_fontstyle);
        fontStyleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                fontListLayout.setVisibility(View.VISIBLE);
                colorListDialogLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            }
        });
        ImageView colorButton = (ImageView) imageDialog.findViewById(R.id.iv_color);
        colorButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);

                colorListDialogLayout.setVisibility(View.VISIBLE);
                fontListLayout.setVisibility(View.GONE);
            }
        });
        final ImageView gravityButton = (ImageView) imageDialog.findViewById(R.id.iv_gravity);
        gravityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each tap moves the state 0 to 1 to 2 to 0 and sets the icon and gravity to
                // right, left and center in that order.
                if (textDialogAlignState == 0) {
                    textDialogAlignState = 1;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_alignright));
                    textEditor.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (textDialogAlignState == 1) {
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_alignleft));
                    textEditor.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    textDialogAlignState = 2;
                } else if (textDialogAlignState == 2) {
                    textDialogAlignState = 0;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_aligncenter));
                    textEditor.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }
            }
        });
        // Hides the keyboard first, whether or not text was entered.
        ImageView donebtn_img = (ImageView) imageDialog.findViewById(R.id.iv_done);
        donebtn_img.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //hide keyboard
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                //show text
                String enteredText = textEditor.getText().toString();

                // Empty input leaves the dialog open for typing; whitespace-only text counts as
                // non-empty.
                if (enteredText.isEmpty()) {
                    Toast.makeText(PhotoFrameActivity.this, "Please Enter Text !", Toast.LENGTH_SHORT).show();
                } else {
                    textAdder.addText(
                            enteredText,
                            textColor,
                            currentTypeface);

                    imageDialog.dismiss();
                }
            }
        });
        // The window is resized after show; its attributes are copied first so only width and
        // height change.
        imageDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = imageDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    /**
     * Same dialog layout as showTextDialog, but its views are kept in fields, alignment uses
     * alignState, and done turns the editor's text into a movable StickerTextView through
     * addTextSticker instead of a plain TextView.
     */
    public void showAddTextDialog() {
        final Dialog dialog_addtext = new Dialog(this);
        dialog_addtext.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_addtext.setContentView(R.layout.dialog_addtext);
        dialog_addtext.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The keyboard is forced up for the focused editor, as in showTextDialog.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final TextView previewText = new TextView(PhotoFrameActivity.this);

        textEditor = (EditText) dialog_addtext.findViewById(R.id.adEdittext);
        textEditor.requestFocus();

        // Stored in fields, so the latest dialog's views replace the previous ones.
        fontListLayout = (LinearLayout) dialog_addtext.findViewById(R.id.lyfontlist);
        fontListLayout.setVisibility(View.GONE);
        fontGrid = (GridView) dialog_addtext.findViewById(R.id.adGridFontList);

        FontListAdapter fontAdapter = new FontListAdapter(this, fontNames);
        fontGrid.setAdapter(fontAdapter);

        fontGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                currentTypeface = Typeface.createFromAsset(getAssets(), fontNames[position]);
                textEditor.setTypeface(currentTypeface);
                previewText.setTypeface(currentTypeface);
            }
        });
        colorListLayout = (LinearLayout) dialog_addtext.findViewById(R.id.lycolorlist);
        colorListLayout.setVisibility(View.GONE);
        colorGrid = (GridView) dialog_addtext.findViewById(R.id.ddGridColorList);
        final ArrayList colorCodes = createColorPalette();

        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_list_item_1, colorCodes) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;

                textView.setBackgroundColor((Integer) colorCodes.get(position));
                textView.setText("");
                AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

                textView.setLayoutParams(listParams);

                listParams = (AbsListView.LayoutParams) textView.getLayoutParams();
                listParams.width = 80;
                listParams.height = 80;

                textView.setLayoutParams(listParams);

                textView.requestLayout();
                return view;
            }
        };
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adView, View target,
                                    int position, long id) {
                textColor = (Integer) adView.getItemAtPosition(position);
                textEditor.setTextColor(textColor);
                previewText.setTextColor(textColor);
            }
        });
        keyboardButton = (ImageView) dialog_addtext.findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textEditor, InputMethodManager.SHOW_FORCED);

                fontListLayout.setVisibility(View.GONE);
                colorListLayout.setVisibility(View.GONE);
            }
        });
        fontStyleButton = (ImageView) dialog_addtext.findViewById(R.id.iv_fontstyle);
        fontStyleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                fontListLayout.setVisibility(View.VISIBLE);
                colorListLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            }
        });
        colorButton = (ImageView) dialog_addtext.findViewById(R.id.iv_color);
        colorButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);

                colorListLayout.setVisibility(View.VISIBLE);
                fontListLayout.setVisibility(View.GONE);
            }
        });
        gravityButton = (ImageView) dialog_addtext.findViewById(R.id.iv_gravity);
        gravityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same three-step cycle as the other dialog, on the shared alignState field.
                if (alignState == 0) {
                    alignState = 1;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_alignright));
                    textEditor.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (alignState == 1) {
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_alignleft));
                    textEditor.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    alignState = 2;
                } else if (alignState == 2) {
                    alignState = 0;
                    gravityButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_aligncenter));
                    textEditor.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }
            }
        });
        doneTextButton = (ImageView) dialog_addtext.findViewById(R.id.iv_done);
        dialog_addtext.findViewById(R.id.adEnteredText).setDrawingCacheEnabled(true);
        // Text, color and typeface reach the sticker through the fields read in addTextSticker;
        // the editor changes made here only affect the dialog about to close.
        doneTextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                textEditor.setTypeface(currentTypeface);
                textEditor.setTextColor(textColor);
                textEditor.setGravity(Gravity.CENTER);

                addTextSticker(mainFrame, textEditor.getText().toString());
                dialog_addtext.dismiss();
            }
        });
        // Back is consumed only on its key-up when not canceled, and cancels the dialog; other
        // keys and the key-down return false so normal handling continues.
        dialog_addtext.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        dialog_addtext.cancel();

                        return true;
                    }
                }
                return false;
            }
        });

        dialog_addtext.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog_addtext.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Builds a text sticker with the current typeface and color, gives it a random positive id
     * recorded in viewIds, and wires its handle listeners before adding it on top of
     * frameToAddStickerOnto's children.
     */
    public void addTextSticker(final FrameLayout frameToAddStickerOnto, String enteredText) {
        final StickerTextView textSticker = new StickerTextView(this);

        Random rnd = new Random();
        int viewId = rnd.nextInt();
        // keep the view id positive
        if (viewId < 0){
            // viewId - 2 * viewId equals -viewId, e.g. -7 - (-14) = 7, so a negative draw becomes
            // its positive mirror.
            viewId = viewId - (2 * viewId);
        }

        textSticker.setTypeface(currentTypeface);
        textSticker.setTextColor(textColor);

        // The id is set before the view is added, so lookups through viewIds find it once it is in
        // the frame.
        textSticker.setId(viewId);
        viewIds.add(viewId);
        textSticker.setText(enteredText);
        textSticker.setStickerCallback(new ControlItemListeners.StickerCallback() {
        });


        // When one text sticker shows its handles, every text sticker in viewIds first has them
        // hidden, then the one whose id matches is shown again; image stickers are not hidden
        // here. A null child from a removed view throws on getId, and the inner catch skips it.
        textSticker.setOnControlsShownListener(new ControlItemListeners.OnControlsShownListener() {
            @Override
            public void onControlsShown(int currentVisibleId) {
                try {
                    for (int count = 0; count < viewIds.size(); count++) {
                        View child = frameToAddStickerOnto.findViewById(viewIds.get(count));
                        if (child instanceof StickerTextView) {
                            ((StickerTextView) child).setControlItemsHidden(true);
                        }
                        try {
                            if (child.getId() == currentVisibleId) {
                                if (child instanceof StickerTextView) {
                                    ((StickerTextView) child).setControlItemsHidden(false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // A tap shows this sticker's handles.
        textSticker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                textSticker.setControlItemsHidden(false);
            }
        });
        frameToAddStickerOnto.addView(textSticker);
    }

    /**
     * Empty hook called after a sticker, frame or text action.
     */
    public void onViewsChanged() {
    }

    /**
     * Decodes emoji_1 to emoji_50 into stickerBitmaps and shows them in the sticker strip. A tap
     * adds a new StickerImageView showing the same Bitmap object as the strip item, with a random
     * positive id and the same handle wiring as in onActivityResult.
     */
    public final void loadStickers() {
        for (int count = 1; count <= emojiCount; count++) {
            stickerBitmaps.add(loadAssetBitmap("Emoji/emoji_" + count + ".png"));
        }
        stickerList.setAdapter(new BitmapListAdapter(PhotoFrameActivity.this, stickerBitmaps));
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // currentSticker and currentViewId are overwritten on each tap; earlier stickers
                // stay reachable through mainFrame and viewIds.
                currentSticker = new StickerImageView(PhotoFrameActivity.this);
                currentSticker.setImageBitmap(stickerBitmaps.get(position));

                Random rnd = new Random();
                currentViewId = rnd.nextInt();
                // keep the view id positive
                if (currentViewId < 0){
                    // Negation as in addTextSticker: -7 becomes 7.
                    currentViewId = currentViewId - (2 * currentViewId);
                }

                currentSticker.setId(currentViewId);
                viewIds.add(currentViewId);
                currentSticker.setOnControlsShownListener(new ControlItemListeners.OnControlsShownListener() {
                    @Override
                    public void onControlsShown(int currentVisibleId) {
                        // Hides handles on every sticker of both kinds, then shows them only on
                        // the image sticker whose id matches. A null child is skipped by both
                        // instanceof checks, and its getId throws into the empty catch.
                        for (int count = 0; count < viewIds.size(); count++) {
                            View child = mainFrame.findViewById(viewIds.get(count));
                            if (child instanceof StickerImageView) {
                                ((StickerImageView) child).setControlItemsHidden(true);
                            }
                            if (child instanceof StickerTextView) {
                                ((StickerTextView) child).setControlItemsHidden(true);
                            }
                            try {
                                if (child.getId() == currentVisibleId) {
                                    if (child instanceof StickerImageView) {
                                        ((StickerImageView) child).setControlItemsHidden(false);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                currentSticker.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ((StickerImageView) arg0).setControlItemsHidden(false);
                    }
                });
                // onViewsChanged is called before the sticker is added.
                onViewsChanged();
                mainFrame.addView(currentSticker);
            }
        });
    }

    /**
     * Decodes frame_1 to frame_80 into frameBitmaps for the frame strip; a tap shows that bitmap
     * in frameImage, keeping any tint and opacity already set on frameImage.
     */
    public final void loadFrames() {
        for (int count = 1; count <= frameCount; count++) {
            frameBitmaps.add(loadAssetBitmap("Data/frame_" + count + ".png"));
        }
        frameList.setAdapter(new BitmapListAdapter(PhotoFrameActivity.this, frameBitmaps));
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                frameImage.setImageBitmap(frameBitmaps.get(position));
                onViewsChanged();
            }
        });
    }

    /**
     * A failed open is only logged. Decoding then runs on a null stream, and its result is
     * returned as is. An opened stream is closed after decoding.
     */
    public final Bitmap loadAssetBitmap(String bitmapPath) {
        AssetManager mngr = getAssets();
        InputStream in = null;
        try {
            in = mngr.open(bitmapPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Toolbar buttons found in onCreate; each uses the activity as click listener.
     */
    public LinearLayout cameraButton, galleryButton, snapTextButton, stickerButton, textButton, doneLayout;

    /**
     * Dispatches by view id. Most cases hide all seven tool panels and make at most one visible;
     * the text case hides only four of them, leaving the brightness, color and opacity panels as
     * they were.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.adMainFrame:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                // A tap on the empty frame also hides every sticker's handles.
                hideControlItems();
                break;

            case R.id.iv_rotate:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                rotateCount = rotateCount + 1;

                // Rotates the view, not the bitmap, by 90 degrees per tap; the angle keeps growing
                // past 360, which draws the same as its value modulo 360.
                imageView.setRotation(imageView.getRotation() + 90);
                break;

            case R.id.iv_flip:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                flipCount = flipCount + 1;
                // Odd counts show the horizontal mirror of AppConstants.sourceBitmap, and even
                // counts show the source itself. Only the bitmap is swapped, so the view's
                // rotation and color filter stay.
                if (flipCount % 2 == 1) {
                    imageView.setImageBitmap(flipBitmap(AppConstants.sourceBitmap, 2));
                } else {
                    imageView.setImageBitmap(AppConstants.sourceBitmap);
                }
                break;

            // The camera button runs the same path as openGallery: after the progress delay it
            // opens GalleryListActivity with request code 6, and a successful result resets the
            // photo to AppConstants.sourceBitmap.
            case R.id.iv_camera:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);
                // Exceptions thrown while starting the task are printed and the click is otherwise
                // ignored.
                try {
                    openGallery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // This button only shows the frame strip.
            case R.id.iv_gallery:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.VISIBLE);
                colorFilterLayout.setVisibility(View.GONE);
                break;

            case R.id.iv_text:
                contrastLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                // Sticker handles are hidden before the dialog opens.
                hideControlItems();
                onViewsChanged();
                showAddTextDialog();
                break;
            case R.id.iv_SnapText:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                hideControlItems();
                showTextDialog();
                break;
            case R.id.iv_sticker:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.VISIBLE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                hideControlItems();
                break;
            // Saving from this button leaves pendingAction as it was, so after an interstitial the
            // share screen opens only if an earlier menu save stored menu_save.
            case R.id.iv_done:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);

                hideControlItems();

                // Handles were hidden just above, before the capture that saveImage starts.
                saveImage();
                break;
            case R.id.iv_contrast:
                contrastLayout.setVisibility(View.VISIBLE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_brightness:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_colorfilter1:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_colorfilter:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.VISIBLE);
                opacityLayout.setVisibility(View.GONE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);
                break;

            case R.id.iv_opacity:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.VISIBLE);
                stickerListLayout.setVisibility(View.GONE);
                frameListLayout.setVisibility(View.GONE);
                colorFilterLayout.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    /**
     * Acts only on RESULT_OK; other results, and request codes without a case, change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Request 2 sets the frame from a resource id stored in AppConstants.frameResId
                // rather than from the strip bitmaps.
                case 2:
                    frameImage.setImageResource(AppConstants.frameResId);
                    break;

                // Request 6 reads the photo from AppConstants.sourceBitmap, not from the Intent.
                // It resets the bitmap but not the rotation, flipCount or color filter, so the
                // next flip still follows the old parity.
                case 6:
                    imageView.setImageBitmap(AppConstants.sourceBitmap);
                    break;


                // Request 3 adds an image sticker from the resource id in the "stickerID" extra,
                // wired like the strip stickers in loadStickers. A missing extra reads as 0
                // through getInt.
                case 3:
                    currentSticker = new StickerImageView(this);
                    extras = data.getExtras();
                    stickerResId = extras.getInt("stickerID");
                    currentSticker.setImageResource(stickerResId);

                    Random rnd = new Random();
                    currentViewId = rnd.nextInt();
                    // keep the view id positive
                    if (currentViewId < 0){
                        currentViewId = currentViewId - (2 * currentViewId);
                    }

                    currentSticker.setId(currentViewId);
                    viewIds.add(currentViewId);
                    currentSticker.setOnControlsShownListener(new ControlItemListeners.OnControlsShownListener() {
                        @Override
                        public void onControlsShown(int currentVisibleId) {
                            for (int count = 0; count < viewIds.size(); count++) {
                                View child = mainFrame.findViewById(viewIds.get(count));
                                if (child instanceof StickerImageView) {
                                    ((StickerImageView) child).setControlItemsHidden(true);
                                }
                                if (child instanceof StickerTextView) {
                                    ((StickerTextView) child).setControlItemsHidden(true);
                                }
                                try {
                                    if (child.getId() == currentVisibleId) {
                                        if (child instanceof StickerImageView) {
                                            ((StickerImageView) child).setControlItemsHidden(false);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    currentSticker.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ((StickerImageView) arg0).setControlItemsHidden(false);
                        }
                    });
                    mainFrame.addView(currentSticker);
                    break;

                // Request 20 finishes this activity when the "ToHome" extra is true; getBoolean
                // reads false when it is absent.
                case 20:
                    extras = data.getExtras();
                    boolean toHome = extras.getBoolean("ToHome");
                    if (toHome) {
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog and then starts GalleryListActivity; doInBackground does no work, so
     * the wait comes solely from the 1200 ms delay posted in onPostExecute.
     */
    public class OpenGalleryTask extends AsyncTask<Void, Integer, Boolean> {
        public ProgressDialog progressDialog;

        @Override
        public Boolean doInBackground(Void... arg0) {
            return null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The Handler is created on the UI thread in onPostExecute, so the runnable runs there
            // 1200 ms later, dismisses the dialog made in onPreExecute and starts the activity for
            // request code 6.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();

                    Intent intent = new Intent(PhotoFrameActivity.this, GalleryListActivity.class);
                    intent.putExtra("reopen", true);
                    startActivityForResult(intent, 6);
                }
            }, 1200);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Stores the gallery flow, overwriting any earlier menu_save value, so a later
            // interstitial dismissal opens the share screen only if the menu saves again.
            pendingAction = R.id.iv_gallery;

            progressDialog = new ProgressDialog(PhotoFrameActivity.this);
            progressDialog.setMessage("Loading");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * onPreExecute captures the picture and shows a progress dialog on the UI thread,
     * doInBackground writes it as a JPEG, and onPostExecute reports success or failure after a
     * delay.
     */
    public class SaveImageTask extends AsyncTask<Void, Integer, Boolean> {
        public ProgressDialog progressDialog;

        @Override
        public Boolean doInBackground(Void... arg0) {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            // Folder AppConstants.folderName under the external storage root; mkdirs returns false
            // when it already exists, and its result is not checked.
            File saveFolder = new File(externalStorageDir.getAbsolutePath() + "/" + AppConstants.folderName);
            saveFolder.mkdirs();

            // File names come from the local time to the second, in yyyyMMdd_HHmmss form. Two
            // saves within the same second get the same name, and the later one overwrites the
            // earlier, since FileOutputStream truncates an existing file.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentTimeStamp = formatter.format(new Date());

            File file = new File(saveFolder, currentTimeStamp + ".jpeg");
            file.renameTo(file);
            savedImageUri = "file://" + externalStorageDir.getAbsolutePath() + "/" + AppConstants.folderName + "/" + currentTimeStamp + ".jpeg";
            savedImagePath = externalStorageDir.getAbsolutePath() + "/" + AppConstants.folderName + "/" + currentTimeStamp + ".jpeg";
            Log.d("cache uri=", savedImageUri);
            try {
                OutputStream fOut = new FileOutputStream(file);
                // Written as JPEG at quality 100. The result tells onPostExecute whether the file
                // was written.
                boolean written = savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                return written;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while opening or writing the file ends here, reported as false.
            return false;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The progress dialog stays up for a fixed 2000 ms after saving, then the done dialog
            // replaces it, or a toast when the file was not written.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (result) {
                        showSaveDoneDialog();
                    } else {
                        Toast.makeText(PhotoFrameActivity.this, "Image not saved !", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 2000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The picture is captured here on the UI thread, as the screen shows it when the save
            // starts; doInBackground only writes it.
            savedBitmap = trimTransparentBounds();
            // An interstitial is requested only when none is held; its loading runs while the file
            // is written.
            if (interstitialAd == null) {
                loadInterstitialAd(PhotoFrameActivity.this);
            }

            // The dialog can't be canceled by the user; onPostExecute dismisses it.
            progressDialog = new ProgressDialog(PhotoFrameActivity.this);
            progressDialog.setMessage("Saving Image");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Creates the interstitial with the placement id from resources and starts loading. On
     * dismissal it drops the reference, so the next save loads a new one, and goes on to the share
     * screen only if pendingAction is R.id.menu_save. Errors and loads reach only empty callbacks.
     */
    public void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_interestial_id));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                try {
                    interstitialAd = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (pendingAction == R.id.menu_save) {
                    openShareScreen();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Starts ShareImageActivity with no extras; this activity stays on the back stack underneath.
     */
    public void openShareScreen() {
        Intent intent = new Intent(PhotoFrameActivity.this, ShareImageActivity.class);
        startActivity(intent);
    }

    /**
     * Translucent dialog shown after a successful save; touching outside closes it. Its button
     * shows a loaded interstitial, whose dismissal may lead to the share screen, or opens the
     * share screen directly.
     */
    public void showSaveDoneDialog() {
        final Dialog imageDialog = new Dialog(this, android.R.style.Theme_Translucent);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.dialog_done);

        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageDialog.setCanceledOnTouchOutside(true);
        Button homeButton = (Button) imageDialog.findViewById(R.id.delete_ok);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isAdLoaded is false until loading completes, so a slow or failed load goes
                // straight to the share screen.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    openShareScreen();
                }

                imageDialog.dismiss();
            }
        });
        imageDialog.show();
    }

    /**
     * Replaces the default back behavior: panels close and a confirmation dialog opens, and only
     * Yes finishes the activity. No just closes the dialog, since its listener is null.
     */
    @Override
    public void onBackPressed() {
        contrastLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        stickerListLayout.setVisibility(View.GONE);
        frameListLayout.setVisibility(View.GONE);
        colorFilterLayout.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setMessage("Do you want to exit without saving image?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Home finishes at once without the exit question. The save item stores pendingAction so the
     * share screen follows an interstitial. Every item, known or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_save:
                contrastLayout.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);

                pendingAction = R.id.menu_save;

                hideControlItems();
                saveImage();
                return true;
        }
        return true;
    }

    /**
     * A network that is still connecting counts as available, not only a connected one;
     * getActiveNetworkInfo returns null when there is none.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // if no network is available networkInfo will be null
        // Otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * ad modules
     */
    @Override
    public void onDestroy() {
        // Either ad may be null: the banner exists only when a network was found in onCreate, the
        // interstitial only after a save started and before its dismissal.
        super.onDestroy();

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    /**
     * Forwards resume to the banner when one exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Forwards pause to the banner when one exists.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    /**
     * Captures mainFrame as drawn, then crops away edge rows and columns whose pixels all equal
     * Color.TRANSPARENT, which is 0. Only that exact value counts, so a pixel with zero alpha but
     * some color bits is kept as visible. Runs on the UI thread from SaveImageTask.onPreExecute.
     */
    public final Bitmap trimTransparentBounds() {
        // The drawing cache is enabled only for the capture and disabled again once the bitmap is
        // created.
        mainFrame.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }

        mainFrame.setDrawingCacheEnabled(false);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // distances from each edge to the nearest non-transparent pixel
        int newTrimTop = height, newTrimBottom = height, newTrimLeft = width, newTrimRight = width;

        // Each distance starts at the full size and only shrinks. Left and top end as the smallest
        // x and y of any non-transparent pixel. Right and bottom end as the number of columns and
        // rows after the largest x and y. Example: in a capture 100 pixels wide whose last visible
        // column is 89, right becomes 10, and column 89 is kept. Every pixel is read with
        // getPixel, so the cost grows with width times height.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < newTrimLeft)
                        newTrimLeft = x;
                    if (width - x - 1 < newTrimRight)
                        newTrimRight = width - x - 1;
                    if (y < newTrimTop)
                        newTrimTop = y;
                    if (height - y - 1 < newTrimBottom)
                        newTrimBottom = height - y - 1;
                }
            }
        }

        Log.d("Trimed bitmap", "left:" + newTrimLeft + " right:" + newTrimRight + " top:" + newTrimTop + " bottom:" + newTrimBottom);

        // Width and height are what is left after removing the margins: with width 100, left 5 and
        // right 10 the crop starts at x = 5 and spans 85 columns, through x = 89. If no pixel is
        // visible, left and right both stay at width, the computed width is negative, and
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, newTrimLeft, newTrimTop, width - newTrimLeft - newTrimRight, height - newTrimTop - newTrimBottom);
    }
}
