/*
 * Application singleton that keeps the app's shared state in static fields: screen metrics, views
 * and the activity assigned outside this class, GL renderers and the photo being edited. A photo
 * goes through loadPhoto, which resets state and starts LoadPhotoTask, then loadImageFile, which
 * decodes, caps the size at 1024 px, applies EXIF orientation, detects faces and measures skin
 * colour. After that, onDrawFrame on the GL thread steps pipelineStage from 1 to 3 to build
 * textures, render the filter pipeline and draw the preview. savePhoto and emailPhoto only set
 * flags, and the next frame writes the filtered pixels to a PNG. The slider methods animate the
 * two side menus, and onSliderTouch handles drags on them.
 */
package com.fenvavel.cream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.SensorManager;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The static fields are shared between the UI thread and the GL thread; the view, activity and
 * surface fields are not assigned in this class and must be set before the methods that use them
 * run.
 */
@SuppressWarnings("ResourceType")
public class CreamApp extends Application {


    /**
     * 0 means no photo on the GPU, so frameRenderer draws; 1 builds the textures, 2 reads back and
     * renders once, and 3 renders the filters and draws the preview on every frame.
     */
    static int pipelineStage;
    public static Context appContext;
    /**
     * Pixels read back from fboRenderer after the first render; when it is non-null, stage 1
     * uploads it instead of running a new FboRenderer, and initGl restarts at stage 1.
     */
    private static Bitmap processedBitmap = null;
    public static boolean saveFailed;
    public static Texture originalTexture, photoTexture;
    /**
     * Read only by drawPreview's 0-degree layout, to choose between the filtered and the original
     * texture.
     */
    public static boolean usesFilteredTexture;
    /**
     * Set on the UI thread by savePhoto and emailPhoto and consumed on the GL thread by
     * onDrawFrame, so writes must be visible across threads.
     */
    public static volatile boolean saveRequested = false;
    private static Bitmap sourceBitmap;
    private static ProgressDialog progressDialog;
    /**
     * Chosen by savePhoto or emailPhoto; saveToFile uses it to pick the cache file or the Pictures
     * folder.
     */
    private static boolean shareMode;
    private static ShaderProgram shaderProgram;
    private static FrameRenderer frameRenderer;
    public static QuadRenderer quadRenderer;
    public static FboRenderer fboRenderer;
    public static FilterPipeline filterPipeline;
    static File outputFile;
    static String photoPath;
    public static boolean leftSliderOpen = false;
    public static boolean rightSliderOpen = false;
    /**
     * touchStartX is the x of the latest ACTION_DOWN, and touchDeltaX is the slider displacement
     * of the last ACTION_MOVE, both used by onSliderTouch.
     */
    private static float touchStartX;
    private static float touchDeltaX;
    public static float weightPower, panY;
    /**
     * slideDuration is in milliseconds; edgeOffset, handleWidth and bottomMargin are in pixels and
     * are set in onCreate through dpToPx.
     */
    public static int slideDuration;
    public static int edgeOffset;
    public static int handleWidth;
    public static int bottomMargin;
    public static CreamApp instance;
    public static StickyListHeadersListView mainMenuList;
    public static StickyListHeadersListView shareMenuList;
    public static Activity activity;
    public static GLSurfaceView glSurface;
    public static RelativeLayout sliderLayout;
    public static RelativeLayout bottomLayout;
    public static RelativeLayout adContainer;
    public static SeekBar seekBar;
    public static SeekBar secondarySeekBar;
    public static TextView titleText;
    public static TextView subtitleText;
    public static TextView labelText;
    public static TextView hintText;
    public static TextView footerText;
    public static Button originalButton;
    public static Button loadButton;
    public static Button skinOnlyButton;
    public static Button menuButton;
    public static Button shareButton;
    public static OverlayView topOverlay;
    public static OverlayView bottomOverlay;
    public static ImageView beforeImage;
    public static ImageView sliderLeftEdge;       // left edge of the slider
    public static ImageView sliderRightEdge;      // right edge of the slider
    static boolean isExample;
    public static int animationDuration;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean wholePhoto;
    private static OrientationEventListener orientationListener;
    /**
     * Expected to be 0, 90, 180 or 270; for any other value drawPreview only clears the screen.
     */
    static int rotationDegrees;
    private static GestureDetectorCompat gestureDetector;
    static boolean actionPending = false;
    /**
     * computeColorStats fills meanRgb with the mean Y', Cb and Cr of the face square, each scaled
     * to 0..1, and deviationRgb with their sample standard deviations plus a fixed fourth entry.
     */
    public static float[] meanRgb = new float[3];
    public static float[] deviationRgb = new float[4];
    /**
     * Number of faces found by detectFaces in the current photo; loadPhoto resets it to 0.
     */
    public static int faceCount;


    // Logging is disabled
    public static void logMessage(String s) {
    }


    // Like CSS cover method
    private static PointF fitAspect(float sourceWidth, float sourceHeight, float maxWidth, float maxHeight) {

        // Bound to max width
        if (sourceWidth > maxWidth) {
            // Shrinks first, keeping the aspect ratio, so that neither side exceeds the box.
            sourceHeight = maxWidth / sourceWidth * sourceHeight;
            sourceWidth = maxWidth;
        }

        // Bound to max height
        if (sourceHeight > maxHeight) {
            sourceWidth = maxHeight / sourceHeight * sourceWidth;
            sourceHeight = maxHeight;
        }

        // Grow to fill width
        if (sourceWidth < maxWidth) {
            // Then grows so that both sides reach at least the box; growing the height can push
            // the width past the box again, which is the cover behaviour.
            sourceHeight = maxWidth / sourceWidth * sourceHeight;
            sourceWidth = maxWidth;
        }

        // Grow to fill height
        if (sourceHeight < maxHeight) {
            sourceWidth = maxHeight / sourceHeight * sourceWidth;
            sourceHeight = maxHeight;
        }

        // Example: a 2000x1000 source and an 800x600 box become 800x400 after the width bound,
        // then 1200x600 after the height grow, so one side equals the box and the other overflows.
        return new PointF(sourceWidth, sourceHeight);
    }


    /**
     * Clears the surface and draws the filtered and/or original photo as quads, cropped so the
     * image fills its area without stretching.
     */
    private static void drawPreview(float width, float height) {

        // Limit photo to half the screen height when both photos are shown, and full screen otherwise
        float previewWidth, previewHeight;
        // previewHeight is the length the image's width must cover, and previewWidth the length
        // its height must cover: the full surface at 0, an upright half-height area at 180, and a
        // half-height area turned a quarter at 90 and 270, so the image's width runs along the
        // surface's height.
        switch (rotationDegrees) {
            case 90:
            case 270:
                previewWidth = width;
                previewHeight = height / 2f;
                break;
            case 180:
                previewWidth = height / 2f;
                previewHeight = width;
                break;
            default:
                previewWidth = height;
                previewHeight = width;
                break;
        }

        // Image with same aspect ratio as texture, scaled to cover the preview size
        float imageWidth = originalTexture.getWidth();
        float imageHeight = originalTexture.getHeight();
        PointF fit = fitAspect(imageWidth, imageHeight, previewHeight, previewWidth);
        imageWidth = fit.x;
        imageHeight = fit.y;

        // Cropping of texture to fit preview image
        float leftCrop = (1f - previewHeight / imageWidth) / 2f;
        float rightCrop = 1f - leftCrop;
        float topCrop = (1f - previewWidth / imageHeight) / 2f;
        float bottomCrop = 1f - topCrop;
        float[] texCoords;
        // Each array gives s,t for four quad corners; the 0 case runs left-top, right-top,
        // left-bottom, right-bottom, and the other cases reorder these corners to turn the image
        // with the device.
        switch (rotationDegrees) {
            case 90:
                texCoords = new float[]{rightCrop, topCrop, rightCrop, bottomCrop, leftCrop, topCrop, leftCrop, bottomCrop};
                break;
            case 180:
                texCoords = new float[]{rightCrop, bottomCrop, leftCrop, bottomCrop, rightCrop, topCrop, leftCrop, topCrop};
                break;
            case 270:
                texCoords = new float[]{leftCrop, bottomCrop, leftCrop, topCrop, rightCrop, bottomCrop, rightCrop, topCrop};
                break;
            default:    // 0
                texCoords = new float[]{leftCrop, topCrop, rightCrop, topCrop, leftCrop, bottomCrop, rightCrop, bottomCrop};
                break;
        }


        // Render the whole viewport black first
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);


        // Draw the photos
        shaderProgram.use();
        // At 0 one full-surface quad is drawn; the other angles split the surface into two halves,
        // with the filtered photo on the first half for 90 and 180 and on the second half for 270.
        switch (rotationDegrees) {
            case 0:
                shaderProgram.bindTexture(0, "tex0", usesFilteredTexture ? filterPipeline.target.texture : originalTexture);
                quadRenderer.drawWithTexCoords(shaderProgram, 0, 0, width, height, texCoords);
                break;
            case 90:
            case 180:
                shaderProgram.bindTexture(0, "tex0", filterPipeline.target.texture);
                quadRenderer.drawWithTexCoords(shaderProgram, 0, 0, width, height / 2f, texCoords);
                shaderProgram.bindTexture(0, "tex0", originalTexture);
                quadRenderer.drawWithTexCoords(shaderProgram, 0, height / 2f, width, height / 2f, texCoords);
                break;
            case 270:
                shaderProgram.bindTexture(0, "tex0", originalTexture);
                quadRenderer.drawWithTexCoords(shaderProgram, 0, 0, width, height / 2f, texCoords);
                shaderProgram.bindTexture(0, "tex0", filterPipeline.target.texture);
                quadRenderer.drawWithTexCoords(shaderProgram, 0, height / 2f, width, height / 2f, texCoords);
                break;
        }
    }


    /**
     * Must run with a GL context current and recreates every GL object; a photo already read back
     * into processedBitmap resumes at stage 1 and is uploaded again, otherwise the frame renderer
     * draws.
     */
    public static void initGl() {

        // Viewport
        GLES20.glViewport(0, 0, screenWidth, screenHeight);

        // Renderers
        quadRenderer = new QuadRenderer();
        // Pass-through program: it transforms position by modelViewProj and samples tex0 at the
        // given texture coordinate; drawPreview draws with it.
        shaderProgram = new ShaderProgram(
                "attribute vec2 position;" +
                        "attribute vec2 texCoord;" +
                        "uniform mat4 modelViewProj;" +
                        "varying vec2 st;" +
                        "void main(){" +
                        "   gl_Position = modelViewProj * vec4(position, 0, 1);" +
                        "   st = texCoord;" +
                        "}",
                "uniform sampler2D tex0;" +
                        "varying mediump vec2 st;" +
                        "void main(){" +
                        "   gl_FragColor = texture2D(tex0, st);" +
                        "}"
        );
        frameRenderer = new FrameRenderer();

        // Pipeline stage
        rotationDegrees = 0;
        pipelineStage = processedBitmap == null ? 0 : 1;
    }


    public static void animateControlsIn() {

        // Runs only before any photo has been processed; it fades in the menu button and moves the
        // top overlay to one third of the screen height and the load button to two thirds minus
        // bottomMargin, each over animationDuration ms.
        if (processedBitmap == null) {

            // Bring in the hidden UI elements
            menuButton.setVisibility(View.VISIBLE);
            ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(menuButton, "alpha", new float[]{0f, 1f});
            menuAnimator.setDuration(animationDuration);
            menuAnimator.start();
            ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(topOverlay, "y",
                    new float[]{ViewHelper.getY(topOverlay), screenHeight / 3f});
            overlayAnimator.setDuration(animationDuration);
            overlayAnimator.start();
            ObjectAnimator loadAnimator = ObjectAnimator.ofFloat(loadButton, "y",
                    new float[]{ViewHelper.getY(loadButton), screenHeight * 2f / 3f - bottomMargin});
            loadAnimator.setDuration(animationDuration);
            loadAnimator.start();
        }
    }


    public static void setLeftSliderOpen(boolean isOpen) {
        leftSliderOpen = isOpen;

        // On opening, shows the main menu, hides the share menu and puts the bottom views at x 0;
        // closing leaves them as they are.
        if (leftSliderOpen) {
            mainMenuList.setVisibility(View.VISIBLE);
            shareMenuList.setVisibility(View.INVISIBLE);
            ViewHelper.setX(bottomLayout, 0);
            ViewHelper.setX(beforeImage, 0);
            ViewHelper.setX(footerText, 0);
        }

        float currentX = ViewHelper.getX(sliderLayout);
        float newX = leftSliderOpen ? screenWidth - handleWidth : 0;
        // The duration scales with the distance still to travel, so a partly dragged slider
        // finishes at the same speed; with screenWidth 1080 and handleWidth 150, a full 930 px
        // trip takes 250 ms and a 465 px trip takes 125 ms.
        int millis = (int) (slideDuration * Math.abs(currentX - newX) / (screenWidth - handleWidth));
        ObjectAnimator sliderAnimator = ObjectAnimator.ofFloat(sliderLayout, "x", new float[]{currentX, newX});
        sliderAnimator.setDuration(millis);
        sliderAnimator.start();
        // The left edge image stays edgeOffset to the left of the slider and the right edge image
        // one screen width to its right, so all three move as one.
        ObjectAnimator leftEdgeAnimator = ObjectAnimator.ofFloat(sliderLeftEdge, "x",
                new float[]{currentX - edgeOffset, newX - edgeOffset});
        leftEdgeAnimator.setDuration(millis);
        leftEdgeAnimator.start();
        ObjectAnimator rightEdgeAnimator = ObjectAnimator.ofFloat(sliderRightEdge, "x",
                new float[]{currentX + screenWidth, newX + screenWidth});
        rightEdgeAnimator.setDuration(millis);
        rightEdgeAnimator.start();
    }


    /**
     * Always returns true, so every event is consumed; it does nothing while both sliders are
     * closed or when the gesture detector handles the event.
     */
    public static boolean onSliderTouch(MotionEvent event) {
        if (!leftSliderOpen && !rightSliderOpen) return true;
        if (gestureDetector.onTouchEvent(event)) return true;

        int actionMasked = MotionEventCompat.getActionMasked(event);
        float x = event.getX(), y = event.getY();

        switch (actionMasked) {

            // A finger is touching the screen
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchDeltaX = 0;
                break;

            // A finger is dragging the slider
            case MotionEvent.ACTION_MOVE:
                float currentX = ViewHelper.getX(sliderLayout);
                // Shifts the slider by x - touchStartX from its current x, then clamps it to
                // 0..screenWidth-handleWidth for the left slider or handleWidth-screenWidth..0 for
                // the right.
                float newX = x + (currentX - touchStartX);
                if (leftSliderOpen) {
                    if (newX < 0)
                        newX = 0;
                    else if (newX > screenWidth - handleWidth)
                        newX = screenWidth - handleWidth;
                }
                if (rightSliderOpen) {
                    if (newX < handleWidth - screenWidth)
                        newX = handleWidth - screenWidth;
                    else if (newX > 0)
                        newX = 0;
                }
                ViewHelper.setX(sliderLayout, newX);
                ViewHelper.setX(sliderLeftEdge, newX - edgeOffset);
                ViewHelper.setX(sliderRightEdge, screenWidth + newX);
                // Only the last move's displacement is kept, so the decision on release follows
                // the final drag direction.
                touchDeltaX = newX - currentX;
                break;

            // Finger(s) no longer touching the screen
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:

                // One unit of dpToPx is screenWidth/360 px, for example 3 px on a 1080 px wide
                // screen.
                float threshold = instance.dpToPx(1f);

                // A release that moved right or left by more than the threshold opens or closes
                // the slider; otherwise it snaps open if its x is at least half the screen width.
                if (leftSliderOpen) {
                    if (touchDeltaX < -threshold)                       // dragged left
                        setLeftSliderOpen(false);
                    else if (touchDeltaX > threshold)                   // dragged right
                        setLeftSliderOpen(true);
                    else if (ViewHelper.getX(sliderLayout) < screenWidth / 2)   // no drag
                        setLeftSliderOpen(false);
                    else
                        setLeftSliderOpen(true);
                }
                // Mirrors the left case: moving left opens, and with no drag it stays open only if
                // x is below minus half the screen width.
                if (rightSliderOpen) {
                    if (touchDeltaX < -threshold)                       // dragged left
                        setRightSliderOpen(true);
                    else if (touchDeltaX > threshold)                   // dragged right
                        setRightSliderOpen(false);
                    else if (ViewHelper.getX(sliderLayout) + screenWidth < screenWidth / 2)         // no drag
                        setRightSliderOpen(true);
                    else
                        setRightSliderOpen(false);
                }
                break;

            default:
                break;
        }

        return true;
    }


    /**
     * Mirror of setLeftSliderOpen: the open position is handleWidth - screenWidth, so the slider
     * moves left and leaves a handleWidth strip, and opening shows the share menu and shifts the
     * bottom views right by handleWidth.
     */
    public static void setRightSliderOpen(boolean isOpen) {
        rightSliderOpen = isOpen;

        if (rightSliderOpen) {
            shareMenuList.setVisibility(View.VISIBLE);
            mainMenuList.setVisibility(View.INVISIBLE);
            ViewHelper.setX(bottomLayout, handleWidth);
            ViewHelper.setX(beforeImage, handleWidth);
            ViewHelper.setX(footerText, handleWidth);
        }

        float currentX = ViewHelper.getX(sliderLayout);
        float newX = rightSliderOpen ? handleWidth - screenWidth : 0;
        // Uses the same travel span, screenWidth - handleWidth, as the left slider, so both take
        // the same time for a full trip.
        int millis = (int) (slideDuration * Math.abs(currentX - newX) / (screenWidth - handleWidth));
        ObjectAnimator sliderAnimator = ObjectAnimator.ofFloat(sliderLayout, "x", new float[]{currentX, newX});
        sliderAnimator.setDuration(millis);
        sliderAnimator.start();
        ObjectAnimator leftEdgeAnimator = ObjectAnimator.ofFloat(sliderLeftEdge, "x",
                new float[]{currentX - edgeOffset, newX - edgeOffset});
        leftEdgeAnimator.setDuration(millis);
        leftEdgeAnimator.start();
        ObjectAnimator rightEdgeAnimator = ObjectAnimator.ofFloat(sliderRightEdge, "x",
                new float[]{currentX + screenWidth, newX + screenWidth});
        rightEdgeAnimator.setDuration(millis);
        rightEdgeAnimator.start();
    }


    public static String getVersionName() {
        String versionName;

        // Any failure to read the package info gives the fixed "1.00".
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception ex) {
            versionName = "1.00";
        }

        return versionName;
    }


    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }


    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        String localeTag = locale.getLanguage(), country = locale.getCountry();
        // Locale.getCountry gives an empty string when no country is set, so the tag is e.g.
        // "en_US" or just "en".
        if (country != null && !country.equals("")) localeTag += "_" + country;
        return localeTag;
    }


    public static void updateTextColor() {
        // Dark grey when wholePhoto is set, white otherwise.
        skinOnlyButton.setTextColor(wholePhoto ? Color.DKGRAY : Color.WHITE);
    }


    private void setupOrientationListener() {
        orientationListener = new DeviceOrientationListener(this, this,
                SensorManager.SENSOR_DELAY_NORMAL);

        // The listener is enabled only when the sensor can report orientation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;

        // Get the screen dimensions
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Other initialization
        animationDuration = 500;
        // These are in dpToPx units, fractions of the screen width: on a 1080 px wide screen, 240,
        // 150 and 30 px.
        bottomMargin = dpToPx(80);
        slideDuration = 250;
        handleWidth = dpToPx(50);
        edgeOffset = dpToPx(10);

        // Orientation sensor
        setupOrientationListener();

        // Gesture detection
        gestureDetector = new GestureDetectorCompat(this, new CreamGestureListener(this));
    }


    /**
     * Finds up to 10 faces in sourceBitmap and, if there are any, measures colour statistics over
     * a square at the face with the widest eye spacing; sourceBitmap must be set first.
     */
    private void detectFaces() {

        // Get copy of bitmap in RGB_565 where each pixel is two bytes, face detection needs even width
        int width = sourceBitmap.getWidth(), height = sourceBitmap.getHeight();
        Bitmap facesBitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, false);
        // Drops the last column when the width is odd, e.g. 1023 to 1022; width is decremented as
        // well, so the detector and the clamping below use the trimmed size.
        if (width % 2 == 1) facesBitmap = Bitmap.createBitmap(facesBitmap, 0, 0, --width, height);

        // Run face detection on the copied bitmap
        int maxFaces = 10;
        FaceDetector.Face[] detectedFaces = new FaceDetector.Face[maxFaces];
        FaceDetector faceDetector = new FaceDetector(width, height, maxFaces);
        // With no faces found, faceCount is 0 and the colour statistics keep their earlier values.
        faceCount = faceDetector.findFaces(facesBitmap, detectedFaces);

        // Go through the faces, try to calculate the average color using Y'CbCr color space
        if (faceCount > 0) {
            PointF largestMidPoint = new PointF();
            float largestEyesDistance = 0;
            // Keeps the midpoint of the face with the largest eye distance; a tie keeps the
            // earlier face.
            for (int i = 0; i < faceCount; i++) {
                float eyesDistance = detectedFaces[i].eyesDistance();
                if (eyesDistance > largestEyesDistance) {
                    detectedFaces[i].getMidPoint(largestMidPoint);
                    largestEyesDistance = eyesDistance;
                }
            }
            logMessage(faceCount + " face(s) - " + largestEyesDistance + " @ " + largestMidPoint.x +
                    "," + largestMidPoint.y);

            // The rectangle is moved inside the bitmap, so a face near an edge still gets a whole
            // square of pixels.
            int size = (int) largestEyesDistance;
            computeColorStats(Math.max(0, Math.min((int) (largestMidPoint.x - size / 2), width - size)),
                    Math.max(0, Math.min((int) largestMidPoint.y, height - size)), size, size);
        }
    }


    // Reads a pixel rectangle in a bitmap, and calculates mean and standard deviation
    private void computeColorStats(int x, int y, int w, int h) {
        // Converts each pixel of the w x h rectangle to Y', Cb and Cr scaled to 0..1, sums them
        // into the means, then takes sample standard deviations dividing by n - 1.
        int n = w * h;
        // meanRgb and deviationRgb start from zero, so an earlier photo's values do not carry over
        meanRgb[0] = meanRgb[1] = meanRgb[2] = 0f;
        deviationRgb[0] = deviationRgb[1] = deviationRgb[2] = 0f;
        // Keeps every converted value so the second pass can subtract the final means.
        float[] yuv = new float[n * 3];
        int[] pixels = new int[n];

        // Y' = 0.299xR + 0.587xG + 0.114xB
        // Cb = -0.169xR - 0.331xG + 0.5xB + 0.5
        // Cr = 0.5xR - 0.419xG - 0.081xB + 0.5
        sourceBitmap.getPixels(pixels, 0, w, x, y, w, h);
        for (int yIndex = 0, yuvIndex = 0, pixelIndex = 0; yIndex < h; yIndex++)
            for (int xIndex = 0; xIndex < w; xIndex++, pixelIndex++, yuvIndex += 3) {
                int color = pixels[pixelIndex];
                // Channels come from the packed ARGB int; alpha is ignored.
                float red = (color & 0x00FF0000) >> 16;
                float green = (color & 0x0000FF00) >> 8;
                float blue = color & 0x000000FF;
                float Y = (0f + (0.299f * red) + (0.587f * green) + (0.114f * blue)) / 255f;
                // The offset of 128 centres the chroma values; pure white (255,255,255) gives Y'
                // 1.0 and Cb and Cr of 128/255, about 0.5.
                float Cb = (128f + (-0.169f * red) + (-0.331f * green) + (0.5f * blue)) / 255f;
                float Cr = (128f + (0.5f * red) + (-0.419f * green) + (-0.081f * blue)) / 255f;
                yuv[yuvIndex] = Y;
                yuv[yuvIndex + 1] = Cb;
                yuv[yuvIndex + 2] = Cr;
                meanRgb[0] += Y;
                meanRgb[1] += Cb;
                meanRgb[2] += Cr;
            }
        meanRgb[0] /= n;
        meanRgb[1] /= n;
        meanRgb[2] /= n;

        // Calculate the standard deviations of the color components
        for (int index = 0; index < n * 3; index += 3) {
            float difference = yuv[index] - meanRgb[0];
            deviationRgb[0] += difference * difference;
            difference = yuv[index + 1] - meanRgb[1];
            deviationRgb[1] += difference * difference;
            difference = yuv[index + 2] - meanRgb[2];
            deviationRgb[2] += difference * difference;
        }
        // Square root of the summed squared differences over n - 1.
        deviationRgb[0] = android.util.FloatMath.sqrt(deviationRgb[0] / (n - 1));   // Y'
        deviationRgb[1] = android.util.FloatMath.sqrt(deviationRgb[1] / (n - 1));   // Cb
        deviationRgb[2] = android.util.FloatMath.sqrt(deviationRgb[2] / (n - 1));   // Cr

        deviationRgb[3] = 4f;

        logMessage("mean: " + meanRgb[0] + " " + meanRgb[1] + " " + meanRgb[2]);
        logMessage("deviation: " + deviationRgb[0] + " " + deviationRgb[1] + " " + deviationRgb[2]);
    }


    // Scales a length given for a 360 units wide screen to pixels
    public int dpToPx(float dp) {
        // Truncates toward zero: 50 gives 150 px on a 1080 px wide screen and 100 px on a 720 px
        // one.
        return (int) (screenWidth * dp / 360f);
    }


    // Create the photo or temporary share file
    public File createOutputFile(String extension, boolean isShareFile) {
        File file;

        // Different directory and file name when sharing
        if (isShareFile) {
            // Shares always reuse one name in the cache directory, so each share overwrites the
            // previous file.
            file = new File(getCacheDir(), "creamcam" + extension);
        } else {

            // Generate the file name
            String fileName = "CreamCam" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + extension;

            // Create directory if it does not already exist
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "CreamCam");
            // The result of mkdir is not checked; if the folder is missing, opening the stream in
            // saveToFile throws and the save is marked failed.
            if (!directory.exists()) directory.mkdir();

            file = new File(directory, fileName);
        }

        return file;
    }


    public void hideProgress() {
        // Cancels the dialog from the latest showProgress call; it requires one to have been made.
        progressDialog.cancel();
    }


    /**
     * Each call creates a new non-cancelable spinner on the current activity and replaces the
     * stored reference, so hideProgress can close only the newest dialog.
     */
    public void showProgress(int textId) {

        // Show a progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(textId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }


    public void scanMediaFile(File file) {
        // Broadcasts a media-scan request so that gallery apps list the saved file.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        sendBroadcast(intent);
    }


    /**
     * Makes the file readable by all: below API 16 it runs chmod in a separate process, and
     * otherwise it uses File.setReadable with ownerOnly false; an IOException from starting chmod
     * shows the error dialog.
     */
    @SuppressWarnings("SameParameterValue")
    @TargetApi(9)
    private void makeReadable(File file) {

        // Make it readable to other apps
        if (Build.VERSION.SDK_INT < 16)
            try {

                //noinspection SpellCheckingInspection
                Runtime.getRuntime().exec("chmod 777 " + file.getCanonicalPath());
            } catch (IOException e) {
                showErrorDialog();
            }
        else
            file.setReadable(true, false);
    }


    /**
     * Called once per frame on the GL thread.
     */
    public void onDrawFrame() {

        // Run the photo pipeline once a photo is being loaded, otherwise use the frame renderer
        if (pipelineStage > 0) {

            // Blending stays off for the pipeline passes and the preview quads.
            GLES20.glDisable(GLES20.GL_BLEND);

            switch (pipelineStage) {
                // Uploads the source photo, either renders it through a new FboRenderer or uploads
                // the stored processedBitmap, and creates the FilterPipeline at the source size.
                case 1:
                    originalTexture = new Texture(sourceBitmap);
                    if (processedBitmap == null) {
                        fboRenderer = new FboRenderer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        fboRenderer.render();
                        // photoTexture refers to the FBO's own texture rather than to a copy made
                        // here.
                        photoTexture = fboRenderer.target.texture;
                    } else photoTexture = new Texture(processedBitmap);
                    filterPipeline = new FilterPipeline(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    // One stage advances per frame, so stages 1 and 2 each run in a frame of their
                    // own, while stage 3 repeats.
                    pipelineStage++;
                    break;
                case 2:
                    // Posts RenderPhotoTask to the UI thread, reads the FBO result back only the
                    // first time, and renders the filters.
                    activity.runOnUiThread(new RenderPhotoTask(this));
                    if (processedBitmap == null)
                        processedBitmap = RenderTarget.readPixels(fboRenderer.target);
                    filterPipeline.render();
                    pipelineStage++;
                    break;
                case 3:
                    filterPipeline.render();
                    break;
            }

            int width = GLRenderer.getSurfaceWidth(), height = GLRenderer.getSurfaceHeight();
            GLES20.glViewport(0, 0, width, height);

            // Checked after the switch, so the preview is first drawn in the same frame that
            // finishes stage 2.
            if (pipelineStage >= 3)
                drawPreview(width, height);

            // The save runs here on the GL thread, where filterPipeline's output is read back; the
            // flag is cleared first, so one request saves only once, and requests wait until
            // pipelineStage is above 0.
            if (saveRequested) {
                saveRequested = false;
                saveToFile();

                if (shareMode)
                    activity.runOnUiThread(new ShowSavedRunnable(this));
                else
                    activity.runOnUiThread(new ShowSaveFailedRunnable(this));
            }
        } else frameRenderer.draw();
    }


    /**
     * Reads filterPipeline's output and writes it as a PNG to a new output file; any exception
     * sets saveFailed and closes the stream quietly.
     */
    private void saveToFile() {
        Bitmap modifiedBitmap = RenderTarget.readPixels(filterPipeline.target);
        OutputStream outputStream = null;

        try {
            outputFile = createOutputFile(".png", shareMode);
            outputStream = new FileOutputStream(outputFile);

            // Compresses and writes the bitmap to the stream
            modifiedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            // Share files are not added to the MediaStore because they are temporary; they are
            // made readable to the app that gets them once they exist
            if (!shareMode) scanMediaFile(outputFile);
            else makeReadable(outputFile);
            saveFailed = false;
        } catch (Exception e) {
            saveFailed = true;
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }


    @SuppressWarnings({"SameParameterValue", "deprecation"})
    final boolean loadImageFile() {
        // Returns false when decoding or scaling yields null; on success sourceBitmap holds the
        // oriented, scaled photo and the face statistics are updated.
        boolean success = false;

        Bitmap originalBitmap = BitmapFactory.decodeFile(photoPath);
        int originalWidth, originalHeight;
        if (originalBitmap != null) {
            originalWidth = originalBitmap.getWidth();
            originalHeight = originalBitmap.getHeight();
            Bitmap scaledBitmap;
            int maxDimension = 1024, width, height;

            // The longer side is capped at 1024, so 4000x3000 becomes 1024x768 (3000*1024/4000)
            // and 3000x4000 becomes 768x1024; square photos take the portrait branch, and photos
            // within the limit keep their size.
            if (originalWidth > originalHeight) {   // landscape photo
                if (originalWidth > maxDimension) {
                    width = maxDimension;
                    height = Math.round((float) originalHeight * width / originalWidth);
                } else {
                    width = originalWidth;
                    height = originalHeight;
                }
            } else {                                // portrait or square photo
                if (originalHeight > maxDimension) {
                    height = maxDimension;
                    width = Math.round((float) originalWidth * height / originalHeight);
                } else {
                    width = originalWidth;
                    height = originalHeight;
                }
            }

            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);


            // Check in case of error
            if (scaledBitmap != null) {
                // sourceBitmap is assigned before detectFaces, which reads it.
                sourceBitmap = ExifOrientation.applyExifOrientation(photoPath, scaledBitmap);
                logMessage(originalWidth + "x" + originalHeight + " -> " + sourceBitmap.getWidth() + "x" +
                        sourceBitmap.getHeight());
                // Detect faces
                detectFaces();
                success = true;
            }
        }

        return success;
    }


    @SuppressWarnings("UnusedDeclaration")
    public void savePhoto() {
        // Only flags the request; the next onDrawFrame performs the save while the progress dialog
        // stays up.
        showProgress(R.string.saving_photo);
        actionPending = true;
        shareMode = false;
        saveRequested = true;
    }


    @SuppressWarnings({"UnusedDeclaration", "SameParameterValue"})
    public void loadPhoto(String path, boolean isExample) {

        // Resets all photo state and starts LoadPhotoTask; pipelineStage 0 makes onDrawFrame use
        // the frame renderer until another stage is set.
        logMessage("loadPhoto");

        // Some controls are hidden in this function
        topOverlay.setVisibility(View.VISIBLE);
        loadButton.setVisibility(View.INVISIBLE);
        AdManager.setAdVisibility(View.INVISIBLE);
        menuButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        adContainer.setVisibility(View.INVISIBLE);

        // Inits
        showProgress(R.string.loading_photo);
        // The left menu is closed so the loading view is not covered.
        setLeftSliderOpen(false);
        sourceBitmap = null;
        // Clearing processedBitmap makes stage 1 render through a new FboRenderer instead of
        // reusing old pixels.
        processedBitmap = null;
        CreamApp.isExample = isExample;
        photoPath = path;
        pipelineStage = 0;
        // Both weightPower and panY restart at 10 for each new photo.
        weightPower = panY = 10f;
        faceCount = 0;

        new LoadPhotoTask(this).execute();
    }


    @SuppressWarnings("UnusedDeclaration")
    public void emailPhoto() {
        // Same as savePhoto but with shareMode set, so the PNG goes to the cache file, is made
        // readable and is not scanned.
        showProgress(R.string.preparing_to_email_photo);
        actionPending = true;
        shareMode = true;
        saveRequested = true;
    }


    public void showErrorOnUiThread() {
        // For callers off the UI thread, since the dialog has to be built on the activity's
        // thread.
        activity.runOnUiThread(new ShowErrorRunnable(this));
    }


    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sorry);
        // Two string resources joined by a newline; OK only dismisses the dialog.
        builder.setMessage(getResources().getString(R.string.there_is_no_internet_connection) +
                '\n' + getResources().getString(R.string.please_try_again_later));
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }


    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sorry);
        builder.setMessage(R.string.something_went_wrong);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }


    public boolean isRtlLocale() {

        // Check for RTL with the generic language code
        String languageCode = getLanguageCode();
        // Checks only Arabic and "iw", the code that Java's Locale has historically returned for
        // Hebrew.
        return languageCode.equals("ar") || languageCode.equals("iw");
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Copies the content at sUrl to the path fileName in 1024-byte chunks, returning true only if
     * the copy finishes and both streams close without an IOException.
     */
    boolean downloadUrl(String sUrl, String fileName) {
        boolean success = false;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = (InputStream) new URL(sUrl).getContent();
            File outFile = new File(fileName);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at the end of the stream, and each write sends only the len
                // bytes just read.
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }

            System.out.println("Done!");
            success = true;
        } catch (IOException e) {
            // Download failed
        } finally {

            // Close the streams, a failed close counts as a failed download
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
                success = false;
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                success = false;
            }
        }

        return success;
    }
}
