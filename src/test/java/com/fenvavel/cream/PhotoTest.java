/*
 * Robolectric tests that drive MainActivity through menu clicks and activity results, load real
 * JPEGs written into the cache, then step GLRenderer by hand and check CreamApp's static state. A
 * content provider at the media store authority answers the gallery query and the file scan, a
 * shadow FaceDetector reports the face the test chooses, and a local HTTP server serves the
 * example download. Each test gets a fresh activity and a sized surface in start, and
 * finishAnimations idles afterwards. Loading runs on another thread, so waitForLoad polls while
 * idling the main looper.
 */
package com.fenvavel.cream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

// Loading, rendering and sharing a photo; the test plays the GL thread and the other apps.
// Real pixels: the legacy graphics make up a bitmap for any file, and turn none
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /**
     * Rebuilt before each test; its onCreate refills CreamApp's view fields.
     */
    private MainActivity activity;
    private MediaStoreProvider mediaStore;
    /**
     * No GL thread exists here; each onDrawFrame call the test makes is one frame.
     */
    private final GLRenderer renderer = new GLRenderer();


    @Before
    public void start() {
        // Registered before the activity starts, so every media store query the app makes reaches
        // this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.setupActivity(MainActivity.class);
        // Called in the order a GLSurfaceView uses: surface created, then sized to the screen.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, CreamApp.screenWidth, CreamApp.screenHeight);
    }


    @After
    public void finishAnimations() {
        StartTest.idle(1000);
    }


    // Four quadrants: red, green above blue, white
    private static File writeJpeg(File file, int width, int height) throws IOException {
        // Flat quadrants keep JPEG loss small, so pixel checks can mask away the low bits.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // At 40 by 20: x < 20 and y < 10 red, x >= 20 and y < 10 green, x < 20 and y >= 10 blue,
        // the rest white.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, x < width / 2 ? (y < height / 2 ? Color.RED : Color.BLUE)
                        : (y < height / 2 ? Color.GREEN : Color.WHITE));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }


    private File jpeg(String name, int width, int height) throws IOException {
        return writeJpeg(new File(activity.getCacheDir(), name), width, height);
    }


    private static void row(StickyListHeadersListView menu, int position) {
        // Clicks the inner list, the parent MainActivity compares; the position also serves as the
        // id.
        menu.getWrappedList().performItemClick(null, position, position);
    }


    private static CharSequence dialogMessage() {
        // The newest alert dialog's message, compared by the tests with a string resource.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }


    // The media store as the gallery and the camera reach it: one image, at the path given
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by pick for the gallery and by call for a scan; every query returns it.
         */
        String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with path in each projected column; MainActivity asks for DATA alone.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        // Scanning a file (Android hands a file:// output Uri on as content://)
        public Bundle call(String method, String file, Bundle extras) {
            // Keeps the scanned path so a later query finds the camera's file.
            path = file;
            Bundle out = new Bundle();
            // The same image Uri the pick path uses.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }


    // The face detector finds what the test says: one face, eyes 20 px apart, at (midX, midY)
    @Implements(FaceDetector.class)
    public static class OneFaceDetector {
        /**
         * Static so a test can move the face before a load; the starting point lies in the red
         * quadrant of a 300 by 200 photo.
         */
        static float midX = 75f, midY = 50f;
        @RealObject
        FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Face has no public constructor, so it is built by reflection and its private fields
            // set to the chosen values.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ReflectionHelpers.ClassParameter.from(FaceDetector.class, detector));
            ReflectionHelpers.setField(faces[0], "mMidPointX", midX);
            ReflectionHelpers.setField(faces[0], "mMidPointY", midY);
            ReflectionHelpers.setField(faces[0], "mEyesDist", 20f);
            // One face is reported whatever the bitmap holds.
            return 1;
        }
    }


    // The gallery answers with the image's Uri
    private void pick(File file) {
        // Main menu row 0 opens the picker; the intent is checked before the gallery's answer is
        // played.
        row(CreamApp.mainMenuList, 0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());

        mediaStore.path = file.getPath();
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // receiveResult runs onActivityResult with PICK_PHOTO, which queries the provider for the
        // path set above.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }


    // LoadPhotoTask runs on a thread of its own: wait for the pipeline or the error dialog
    private static void waitForLoad() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, ending once the pipeline leaves stage 0 or the
        // load button shows again after a failure; idling the main looper runs what the load
        // thread posts.
        for (int i = 0; i < 1000 && CreamApp.pipelineStage == 0 && !CreamApp.loadButton.isShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }


    private void loadAndRender(int width, int height) throws Exception {
        pick(jpeg("photo.jpg", width, height));
        waitForLoad();
        // A load leaves stage 1, and each of two frames moves the pipeline one stage on, to 3.
        assertEquals(1, CreamApp.pipelineStage);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(3, CreamApp.pipelineStage);
    }


    @Test
    public void aPickedPhotoIsScaledToAtMost1024AndRendered() throws Exception {
        // 2000 by 1500 scales by 1024/2000 to 1024 by 768, keeping 4:3.
        loadAndRender(2000, 1500);

        assertEquals(1024, CreamApp.originalTexture.getWidth());
        assertEquals(768, CreamApp.originalTexture.getHeight());
        assertEquals(100, CreamApp.seekBar.getProgress());
        assertEquals(0, CreamApp.secondarySeekBar.getProgress());
        assertEquals(View.VISIBLE, CreamApp.shareButton.getVisibility());
        assertEquals(View.INVISIBLE, CreamApp.topOverlay.getVisibility());
        // No face: the whole photo is smoothed and the skin-only button stays hidden
        assertTrue(CreamApp.wholePhoto);
        assertEquals(View.INVISIBLE, CreamApp.skinOnlyButton.getVisibility());
    }


    @Test
    @Config(shadows = OneFaceDetector.class)
    public void aFoundFaceLimitsTheSmoothingToItsSkinUntilTheButtonSaysWholePhoto() throws Exception {
        // The face at (75, 50) with eyes 20 apart lies wholly inside the red quadrant.
        loadAndRender(300, 200);

        // The face sits in the red quadrant: Y' 0.299, Cb 0.333, Cr 1.002, all alike
        assertEquals(1, CreamApp.faceCount);
        assertEquals(0.299f, CreamApp.meanRgb[0], 0.01f);
        assertEquals(0.333f, CreamApp.meanRgb[1], 0.01f);
        assertEquals(1.002f, CreamApp.meanRgb[2], 0.01f);
        assertEquals(0f, CreamApp.deviationRgb[0], 0.01f);
        assertFalse(CreamApp.wholePhoto);
        assertEquals(View.VISIBLE, CreamApp.skinOnlyButton.getVisibility());
        // Skin only shows white text; the click switches to the whole photo and dark gray.
        assertEquals(Color.WHITE, CreamApp.skinOnlyButton.getCurrentTextColor());

        CreamApp.skinOnlyButton.performClick();
        assertTrue(CreamApp.wholePhoto);
        assertEquals(Color.DKGRAY, CreamApp.skinOnlyButton.getCurrentTextColor());

        // A face in the bottom right corner: its square is kept inside the photo, on white
        OneFaceDetector.midX = 295f;
        OneFaceDetector.midY = 195f;
        loadAndRender(300, 200);
        assertEquals(1f, CreamApp.meanRgb[0], 0.01f);
        assertEquals(0.502f, CreamApp.meanRgb[2], 0.01f);
    }


    @Test
    public void aFileThatIsNoImageShowsTheErrorDialog() throws Exception {
        File notes = new File(activity.getCacheDir(), "notes.jpg");
        // Bytes that no decoder reads as an image.
        Files.write(notes.toPath(), "not a photo".getBytes());
        pick(notes);
        waitForLoad();

        // The pipeline never starts, the load button comes back and the error dialog shows.
        assertEquals(0, CreamApp.pipelineStage);
        assertEquals(View.VISIBLE, CreamApp.loadButton.getVisibility());
        assertEquals(activity.getString(R.string.something_went_wrong), dialogMessage().toString());
    }


    @Test
    public void exifOrientationTurnsAndMirrorsThePhotoUpright() throws Exception {
        File turned = jpeg("turned.jpg", 40, 20);
        ExifInterface exif = new ExifInterface(turned.getPath());
        // ROTATE_90 on a 40 by 20 JPEG: the texture comes out 20 wide and 40 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pick(turned);
        waitForLoad();
        renderer.onDrawFrame(null);
        assertEquals(20, CreamApp.originalTexture.getWidth());
        assertEquals(40, CreamApp.originalTexture.getHeight());

        // Each tag, 1 to 8: the upright photo's top left and top right quadrants
        int[][] corners = {{Color.RED, Color.GREEN}, {Color.GREEN, Color.RED}, {Color.WHITE, Color.BLUE},
                {Color.BLUE, Color.WHITE}, {Color.RED, Color.BLUE}, {Color.BLUE, Color.RED},
                {Color.WHITE, Color.GREEN}, {Color.GREEN, Color.WHITE}};
        // Each tag goes into a fresh file and is applied by ExifOrientation directly, outside the
        // pipeline.
        for (int tag = 1; tag <= 8; tag++) {
            File file = jpeg("tag" + tag + ".jpg", 40, 20);
            exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(tag));
            exif.saveAttributes();
            Bitmap upright = ExifOrientation.applyExifOrientation(file.getPath(), BitmapFactory.decodeFile(file.getPath()));
            // Samples row 4, 4 px from the left and 5 px from the right edge, well inside the two
            // top quadrants at either result size.
            int right = upright.getWidth() - 5;
            // Masking with 0x808080 keeps each channel's top bit only, which ignores JPEG noise
            // yet still tells the four colours apart; tag 6, a clockwise quarter turn, brings blue
            // to the top left and red to the top right.
            assertEquals("tag " + tag, corners[tag - 1][0] & 0x808080, upright.getPixel(4, 4) & 0x808080);
            assertEquals("tag " + tag, corners[tag - 1][1] & 0x808080, upright.getPixel(right, 4) & 0x808080);
        }
    }


    @Test
    public void theExampleIsDownloadedAndAFailedDownloadSaysSo() throws Exception {
        // A real JPEG, so the cached download can be compared with it by length.
        final byte[] example = Files.readAllBytes(jpeg("served.jpg", 64, 48).toPath());
        // Port 0 lets the system choose a free port, read back for the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/example.jpg", exchange -> {
            // Untyped: the JVM's URL.getContent() turns image types into images, Android's does not
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, example.length);
            exchange.getResponseBody().write(example);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // As the main menu's second row hands over example_url
            CreamApp.instance.loadPhoto(address + "/example.jpg", true);
            waitForLoad();
            assertEquals(1, CreamApp.pipelineStage);
            File cached = new File(activity.getCacheDir(), "example.jpg");
            assertEquals(cached.getPath(), CreamApp.photoPath);
            assertEquals(example.length, cached.length());

            // No context matches this path, so the server answers 404 and the load ends in the
            // example-not-available dialog.
            CreamApp.instance.loadPhoto(address + "/missing.jpg", true);
            waitForLoad();
            assertEquals(0, CreamApp.pipelineStage);
            assertTrue(dialogMessage().toString().startsWith(activity.getString(R.string.example_is_currently_not_available)));
        } finally {
            // Stopped even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }


    @Test
    public void withNoNetworkTheExampleRowSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no internet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(CreamApp.mainMenuList, 1);

        assertTrue(dialogMessage().toString().startsWith(activity.getString(R.string.there_is_no_internet_connection)));
    }


    @Test
    public void theCameraWritesTheFileThatIsLoaded() throws Exception {
        // By the time the camera intent starts, the provider already holds the output file's path.
        row(CreamApp.mainMenuList, 2);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera app writes where it was told: the file that the app named
        File output = CreamApp.outputFile;
        assertEquals(output.getPath(), mediaStore.path);
        // Plays the camera app writing its photo to the file it was given.
        writeJpeg(output, 300, 200);
        // Null result data is enough: the camera branch reads outputFile, not the intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForLoad();

        assertEquals(1, CreamApp.pipelineStage);
        assertEquals(output.getPath(), CreamApp.photoPath);
        // The captured file is scanned through an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for its
        // file Uri.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(output), scan.getData());
    }


    @Test
    public void savingWritesAPngOfThePhotoOrSaysItFailed() throws Exception {
        loadAndRender(300, 200);

        // A file where the CreamCam folder belongs: the folder can't be made
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = new File(pictures, "CreamCam");
        pictures.mkdirs();
        // A plain file where the folder belongs means the folder can't be made, so this save must
        // fail.
        assertTrue(folder.createNewFile());
        row(CreamApp.shareMenuList, 0);
        // The save runs on the next frame, not on the click.
        renderer.onDrawFrame(null);
        assertEquals(activity.getString(R.string.save_failed), dialogMessage().toString());
        // Dismissing the dialog clears actionPending, so another save can be queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CreamApp.actionPending);

        assertTrue(folder.delete());
        row(CreamApp.shareMenuList, 0);
        assertTrue(CreamApp.actionPending);
        renderer.onDrawFrame(null);
        File saved = CreamApp.outputFile;
        assertEquals(folder, saved.getParentFile());
        // The name is CreamCam, 14 digits, then .png.
        assertTrue(saved.getName().matches("CreamCam\\d{14}\\.png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, without decoding the pixels; the PNG keeps the photo's 300 by 200.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(300, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
        // The saved file is scanned like the camera's.
        assertEquals(Uri.fromFile(saved), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        assertEquals(activity.getString(R.string.photo_saved), dialogMessage().toString());
    }


    @Test
    public void emailingSharesThePngFromTheCache() throws Exception {
        loadAndRender(300, 200);
        row(CreamApp.shareMenuList, 1);
        // That frame writes creamcam.png into the cache and starts a chooser wrapping ACTION_SEND
        // with the file as its stream.
        renderer.onDrawFrame(null);

        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(activity.getCacheDir(), "creamcam.png");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.length() > 0);
        assertFalse(CreamApp.actionPending);
    }


    @Test
    public void theLinkRowsOpenTheStoreTheMailAndTheFollowUsPages() {
        // Scrolled so that row 4 is at the top, the sticky header still names its group
        View header = CreamApp.mainMenuList.getAdapter().getHeaderView(4, null, CreamApp.mainMenuList);
        assertEquals(activity.getString(R.string.Support), ((ListRowHolder) header.getTag()).label.getText().toString());

        row(CreamApp.mainMenuList, 3);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The package id of the app under test.
        assertEquals("market://details?id=com.fenvavel.cream", store.getDataString());

        row(CreamApp.mainMenuList, 4);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // The mail Uri carries @ as %40, so it is decoded before comparing.
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), feedback.getData().toString().replace("%40", "@"));
        assertEquals("CreamCam 1.0 " + CreamApp.getLocaleTag(), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        int[] pages = {R.string.facebook_url, R.string.pinterest_url, R.string.tumblr_url, R.string.twitter_url};
        for (int i = 0; i < pages.length; i++) {
            // Rows 5 to 8 open the four pages in FOLLOW_US_URLS order.
            row(CreamApp.mainMenuList, 5 + i);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(activity.getString(pages[i]), page.getDataString());
        }
    }


    @Test
    public void turningTheDeviceSplitsThePreviewAndHidesTheButtonsAndTheAd() throws Exception {
        loadAndRender(300, 200);
        DeviceOrientationListener sensor = new DeviceOrientationListener(CreamApp.instance, activity,
                SensorManager.SENSOR_DELAY_NORMAL);
        float overlayX = ViewHelper.getX(CreamApp.bottomOverlay), overlayY = ViewHelper.getY(CreamApp.bottomOverlay);

        // 100 degrees snaps to 90; the buttons, the ad container and the ad hide.
        sensor.onOrientationChanged(100);
        assertEquals(90, CreamApp.rotationDegrees);
        assertEquals(View.INVISIBLE, CreamApp.menuButton.getVisibility());
        assertEquals(View.INVISIBLE, CreamApp.adContainer.getVisibility());
        assertEquals(View.INVISIBLE, AdManager.adView.getVisibility());
        renderer.onDrawFrame(null);

        // 350 snaps back to 0; the controls return and the overlay is again unrotated where it
        // started.
        sensor.onOrientationChanged(350);
        assertEquals(0, CreamApp.rotationDegrees);
        assertEquals(View.VISIBLE, CreamApp.shareButton.getVisibility());
        assertEquals(0f, ViewHelper.getRotation(CreamApp.bottomOverlay), 0f);
        assertEquals(overlayX, ViewHelper.getX(CreamApp.bottomOverlay), 0f);
        assertEquals(overlayY, ViewHelper.getY(CreamApp.bottomOverlay), 0f);
    }


    @Test
    public void theAdSlidesInAfterAPhotoRenders() throws Exception {
        loadAndRender(300, 200);
        // Gives the ad time to load and slide into place.
        StartTest.idle(600);

        assertTrue(AdManager.adLoaded);
        // The ad ends flush with the surface's bottom, the container sits just above it, and 0.5
        // px allows for float positions.
        float y = GLRenderer.getSurfaceHeight() - AdManager.adView.getHeight();
        assertEquals(y, ViewHelper.getY(AdManager.adView), 0.5f);
        assertEquals(y - CreamApp.adContainer.getHeight(), ViewHelper.getY(CreamApp.adContainer), 0.5f);
    }
}
