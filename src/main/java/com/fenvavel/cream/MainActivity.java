/*
 * Builds the whole screen in code: two menus and a footer lie under a full-screen sliding layer
 * that holds the GL preview, the two bars, their labels and the buttons, each view placed by
 * absolute x and y. Most views go into static fields of CreamApp, which the rest of the app reads
 * and moves, so they exist only once onCreate has run. Button clicks and menu rows are routed here
 * and become CreamApp calls or intents to other apps, and onActivityResult hands a picked or
 * captured photo's path to CreamApp.loadPhoto. The GL surface and the ad follow the activity's
 * pause, resume and destroy.
 */
package com.fenvavel.cream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One listener object for every button createButton makes and for both menus; the handlers tell
 * them apart by identity.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * onActivityResult treats PICK_PHOTO as the gallery and any other code as the camera.
     */
    private static final int PICK_PHOTO = 1, TAKE_PHOTO = 2;
    /**
     * Indexed by main-menu position less 5, so rows 5 to 8 open these four pages in this order.
     */
    private static final int[] FOLLOW_US_URLS =
            {R.string.facebook_url, R.string.pinterest_url, R.string.tumblr_url, R.string.twitter_url};
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreamApp.activity = this;
        // Read from CreamApp, which must have set them before the activity is created.
        int width = CreamApp.screenWidth, height = CreamApp.screenHeight, handleWidth = CreamApp.handleWidth;
        RelativeLayout root = new RelativeLayout(this);

        // The two menus under the slider, each as wide as the screen less the handle
        int footerHeight = dpToPx(40);
        // The main menu spans x 0 to width - handleWidth and the share menu x handleWidth to
        // width; both stop footerHeight short of the bottom, where the footer views go.
        CreamApp.mainMenuList = new StickyListHeadersListView(this);
        CreamApp.mainMenuList.setAdapter(new MainMenuAdapter(this));
        CreamApp.mainMenuList.setOnItemClickListener(this);
        add(root, CreamApp.mainMenuList, 0, 0, width - handleWidth, height - footerHeight);
        CreamApp.shareMenuList = new StickyListHeadersListView(this);
        CreamApp.shareMenuList.setAdapter(new ShareMenuAdapter(this));
        CreamApp.shareMenuList.setOnItemClickListener(this);
        CreamApp.shareMenuList.setVisibility(View.INVISIBLE);
        add(root, CreamApp.shareMenuList, handleWidth, 0, width - handleWidth, height - footerHeight);

        // The menus' footer, moved under whichever menu opens
        CreamApp.bottomLayout = new RelativeLayout(this);
        add(root, CreamApp.bottomLayout, 0, height - footerHeight, width - handleWidth, footerHeight);
        CreamApp.beforeImage = new ImageView(this);
        // A footerHeight square at the footer's left end, over the footer text's left part.
        add(root, CreamApp.beforeImage, 0, height - footerHeight, footerHeight, footerHeight);
        CreamApp.footerText = new TextView(this);
        CreamApp.footerText.setGravity(Gravity.CENTER);
        CreamApp.footerText.setText(getString(R.string.app_name) + " " + CreamApp.getVersionName());
        add(root, CreamApp.footerText, 0, height - footerHeight, width - handleWidth, footerHeight);

        // The sliding layer: the photo and its controls
        CreamApp.sliderLayout = new RelativeLayout(this);
        // Returning onSliderTouch's result tells Android whether the layer takes the rest of the
        // gesture.
        CreamApp.sliderLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return CreamApp.onSliderTouch(event);
            }
        });
        // Added after the menus and footer, so RelativeLayout draws the slider over them and hides
        // them until it moves aside.
        add(root, CreamApp.sliderLayout, 0, 0, width, height);
        CreamApp.glSurface = new GLSurfaceView(this);
        // Must come before setRenderer; it asks for an OpenGL ES 2 context, which the GLES20 calls
        // need.
        CreamApp.glSurface.setEGLContextClientVersion(2);
        CreamApp.glSurface.setRenderer(new GLRenderer());
        // Inside the slider layer, so the preview moves with it.
        add(CreamApp.sliderLayout, CreamApp.glSurface, 0, 0, width, height);
        // Shadows along the slider's edges
        CreamApp.sliderLeftEdge = new ImageView(this);
        CreamApp.sliderLeftEdge.setBackgroundColor(0x40000000);
        // Each shadow strip is edgeOffset wide and starts just outside the screen, at -edgeOffset
        // and at width; they sit in root, not in the slider.
        add(root, CreamApp.sliderLeftEdge, -CreamApp.edgeOffset, 0, CreamApp.edgeOffset, height);
        CreamApp.sliderRightEdge = new ImageView(this);
        CreamApp.sliderRightEdge.setBackgroundColor(0x40000000);
        add(root, CreamApp.sliderRightEdge, width, 0, CreamApp.edgeOffset, height);

        // The title starts above the screen and comes down (animateControlsIn)
        CreamApp.topOverlay = createOverlay(-height / 3);
        CreamApp.topOverlay.setText(R.string.app_name);
        // Starts just below the screen, at y = height.
        CreamApp.bottomOverlay = createOverlay(height);

        // Smoothness above brightness, each title swapped for its number while it is dragged
        int barsY = height - CreamApp.bottomMargin - dpToPx(60);
        CreamApp.seekBar = new SeekBar(this);
        CreamApp.seekBar.setOnSeekBarChangeListener(new ProgressLabelListener(this));
        add(CreamApp.sliderLayout, CreamApp.seekBar, 0, barsY, width, WRAP);
        CreamApp.secondarySeekBar = new SeekBar(this);
        CreamApp.secondarySeekBar.setOnSeekBarChangeListener(new ProgressValueListener(this));
        add(CreamApp.sliderLayout, CreamApp.secondarySeekBar, 0, barsY + dpToPx(50), width, WRAP);
        // titleText and hintText share one spot 20 dp above the first bar, subtitleText and
        // labelText one 30 dp below its top; the hidden twins start with no text.
        CreamApp.titleText = createLabel(R.string.smoothness, barsY - dpToPx(20), View.VISIBLE);
        CreamApp.hintText = createLabel(0, barsY - dpToPx(20), View.INVISIBLE);
        CreamApp.subtitleText = createLabel(R.string.brightness, barsY + dpToPx(30), View.VISIBLE);
        CreamApp.labelText = createLabel(0, barsY + dpToPx(30), View.INVISIBLE);

        // Buttons: hold to see the original, the big load button (it starts below the screen and
        // comes up), skin only, and the two menus
        CreamApp.originalButton = createButton(R.string.original, width - dpToPx(120), barsY - dpToPx(70), View.VISIBLE);
        CreamApp.originalButton.setOnTouchListener(new TouchColorListener(this));
        // x = (width - 200 dp) / 2 centres it once the next line widens it to 200 dp; y = height
        // starts it just off the bottom.
        CreamApp.loadButton = createButton(R.string.load_photo, (width - dpToPx(200)) / 2, height, View.VISIBLE);
        // add keeps this same LayoutParams object, so widening it here still counts at the next
        // layout.
        CreamApp.loadButton.getLayoutParams().width = dpToPx(200);
        // Skin-only, menu and share start hidden.
        CreamApp.skinOnlyButton = createButton(R.string.skin_only, dpToPx(10), barsY - dpToPx(70), View.INVISIBLE);
        CreamApp.menuButton = createButton(R.string.menu, dpToPx(10), dpToPx(10), View.INVISIBLE);
        CreamApp.shareButton = createButton(R.string.share, width - dpToPx(120), dpToPx(10), View.INVISIBLE);

        CreamApp.adContainer = new RelativeLayout(this);
        // A 50 dp strip along the slider's bottom that AdManager fills.
        add(CreamApp.sliderLayout, CreamApp.adContainer, 0, height - dpToPx(50), width, dpToPx(50));
        AdManager.initAd(this, CreamApp.adContainer);

        setContentView(root);
        CreamApp.animateControlsIn();
    }


    // Views sit at (0, 0) of their parent and are placed by ViewHelper, like the code that moves them
    private static void add(ViewGroup parent, View view, int x, int y, int width, int height) {
        parent.addView(view, new RelativeLayout.LayoutParams(width, height));
        ViewHelper.setX(view, x);
        ViewHelper.setY(view, y);
    }


    /**
     * Goes through CreamApp.instance, so that instance must exist before any view is built.
     */
    private int dpToPx(float dp) {
        return CreamApp.instance.dpToPx(dp);
    }


    /**
     * Both overlays share the look, centred white text with a dark gray stroke and a black shadow,
     * and differ only in y.
     */
    private OverlayView createOverlay(int y) {
        OverlayView overlay = new OverlayView(this);
        overlay.setTextSize(40);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        overlay.setStroke(dpToPx(3), Color.DKGRAY);
        overlay.setShadow(dpToPx(2), 0f, dpToPx(1), Color.BLACK);
        add(CreamApp.sliderLayout, overlay, 0, y, CreamApp.screenWidth, WRAP);
        return overlay;
    }


    private TextView createLabel(int textId, int y, int visibility) {
        TextView label = new TextView(this);
        // Resource id 0 marks a label with no text yet; code sets it later.
        if (textId != 0) label.setText(textId);
        label.setTextColor(Color.WHITE);
        label.setVisibility(visibility);
        add(CreamApp.sliderLayout, label, dpToPx(15), y, WRAP, WRAP);
        return label;
    }


    private Button createButton(int textId, int x, int y, int visibility) {
        Button button = new Button(this);
        button.setText(textId);
        // Keeps the string resource's own letter case.
        button.setAllCaps(false);
        button.setVisibility(visibility);
        button.setOnClickListener(this);
        add(CreamApp.sliderLayout, button, x, y, dpToPx(110), WRAP);
        return button;
    }


    /**
     * Builds a menu row: a 30 dp square icon and the title both 10 dp from the left, the subtitle
     * at 60 dp, all centred vertically.
     */
    IconRowHolder createOptionRow() {
        IconRowHolder holder = new IconRowHolder(this);
        holder.row = new RelativeLayout(this);
        holder.row.setMinimumHeight(dpToPx(50));
        holder.icon = new ImageView(this);
        holder.row.addView(holder.icon, rowParams(dpToPx(10), dpToPx(30)));
        holder.title = new TextView(this);
        holder.row.addView(holder.title, rowParams(dpToPx(10), WRAP));
        holder.subtitle = new TextView(this);
        holder.row.addView(holder.subtitle, rowParams(dpToPx(60), WRAP));
        return holder;
    }


    /**
     * A light gray header row with a single label 10 dp from the left, kept on a ListRowHolder.
     */
    ListRowHolder createHeaderRow(int position) {
        ListRowHolder holder = new ListRowHolder(this);
        holder.row = new RelativeLayout(this);
        holder.row.setBackgroundColor(Color.LTGRAY);
        holder.label = new TextView(this);
        holder.row.addView(holder.label, rowParams(dpToPx(10), WRAP));
        return holder;
    }


    /**
     * size sets both width and height, so WRAP wraps both ways and a number makes a square.
     */
    private static RelativeLayout.LayoutParams rowParams(int x, int size) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = x;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }


    /**
     * A click on originalButton matches none of these and does nothing here; it acts through its
     * TouchColorListener.
     */
    public void onClick(View view) {
        if (view == CreamApp.menuButton)
            CreamApp.setLeftSliderOpen(true);
        else if (view == CreamApp.shareButton)
            CreamApp.setRightSliderOpen(true);
        else if (view == CreamApp.loadButton)
            pickPhoto();
        else if (view == CreamApp.skinOnlyButton) {
            // Skin only or the whole photo, which FilterPipeline reads
            CreamApp.wholePhoto = !CreamApp.wholePhoto;
            // The test shows the result: white text while skin only is in force, dark gray for the
            // whole photo.
            CreamApp.updateTextColor();
        }
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CreamApp app = CreamApp.instance;

        // The share menu: the next frame writes the file
        if (parent == CreamApp.shareMenuList.getWrappedList()) {
            // parent is the plain list inside the sticky-header view, hence getWrappedList; the
            // slider closes before the action is queued, and row 0 saves while every other row
            // emails.
            CreamApp.setRightSliderOpen(false);
            if (position == 0)
                app.savePhoto();
            else
                app.emailPhoto();
            return;
        }

        // Every main-menu row closes the left slider first; rows are 0 gallery, 1 example, 2
        // camera, 3 store page, 4 feedback mail, 5 and on the follow-us pages.
        CreamApp.setLeftSliderOpen(false);
        switch (position) {
            case 0:
                pickPhoto();
                break;
            case 1:
                // Without a network no download starts and a dialog says so; true marks the path
                // as a URL.
                if (app.isNetworkAvailable())
                    app.loadPhoto(getString(R.string.example_url), true);
                else
                    app.showNoInternetDialog();
                break;
            case 2:
                // The result intent carries no path, so the file the camera is told to write is
                // kept in outputFile for onActivityResult.
                CreamApp.outputFile = app.createOutputFile(".jpg", false);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CreamApp.outputFile));
                startActivityForResult(cameraIntent, TAKE_PHOTO);
                break;
            case 3:
                // Opens the store page for this app's own package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
            case 4:
                // The subject is the app name, version name and locale tag, separated by spaces.
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.feedback_email), null));
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " +
                        CreamApp.getVersionName() + " " + CreamApp.getLocaleTag());
                startActivity(feedbackIntent);
                break;
            default:
                // Row 6, for example, opens FOLLOW_US_URLS[1].
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(FOLLOW_US_URLS[position - 5]))));
                break;
        }
    }


    private void pickPhoto() {
        // The picker answers through onActivityResult with a content Uri under PICK_PHOTO.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or camera changes nothing.
        if (resultCode != RESULT_OK) return;

        if (requestCode == PICK_PHOTO) {
            // The picked image's file path
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the DATA column is asked for, so column 0 of the first row is the picked
            // image's file path.
            cursor.moveToFirst();
            String path = cursor.getString(0);
            cursor.close();
            CreamApp.instance.loadPhoto(path, false);
        } else {
            // The captured file is scanned into the media store, then loaded by path like a picked
            // one; false marks a local file.
            CreamApp.instance.scanMediaFile(CreamApp.outputFile);
            CreamApp.instance.loadPhoto(CreamApp.outputFile.getPath(), false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The GL surface pauses and resumes with the activity; a new context on resume is rebuilt
        // through GLRenderer.onSurfaceCreated.
        CreamApp.glSurface.onPause();
        AdManager.pauseAd();
    }


    @Override
    protected void onResume() {
        super.onResume();
        CreamApp.glSurface.onResume();
        AdManager.resumeAd();
    }


    @Override
    protected void onDestroy() {
        // The ad is destroyed before super.onDestroy.
        AdManager.destroyAd();
        super.onDestroy();
    }
}
