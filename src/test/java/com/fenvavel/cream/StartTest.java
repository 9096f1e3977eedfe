/*
 * Robolectric tests that build MainActivity before each test and then drive its start screen
 * through the views and flags that CreamApp keeps in static fields. Each test acts by clicks or by
 * synthetic touch events, then advances the main looper with idle() so that NineOldAndroids
 * animations run to their end before it checks positions, visibility and slider flags. A test's
 * state is carried in those statics, so the @After idle has to drain any animators the test left
 * running.
 */
package com.fenvavel.cream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// The start screen and the controls that need no photo; no photo is loaded in this JVM
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void start() {
        // Builds, starts and resumes the activity on the main thread; every test then reaches its
        // views only through CreamApp's fields.
        Robolectric.setupActivity(MainActivity.class);
    }


    // NineOldAndroids keeps its running animators in statics, and schedules no frame while it has
    // some: each test lets them end, since the looper's queue is not carried to the next test
    @After
    public void finishAnimations() {
        idle(1000);
    }


    // Frame by frame, as the animators post their next frame on the way
    static void idle(int millis) {
        // Rounds up to whole 10 ms steps: idle(105) runs eleven steps, which is 110 ms.
        for (int time = 0; time < millis; time += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }


    private static void touch(View view, int action, long time, float x) {
        // The down time is always 0 and y is always 100, so only the event time and x change; a
        // gesture's speed comes from the time and x differences between calls.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 100f, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so it must not be used after this.
        event.recycle();
    }


    // The README's start command
    @Test
    public void startScreenBringsTheControlsInOverTheFrameRenderer() {
        // The extra 100 ms lets the last animation frame land before the positions are read.
        idle(CreamApp.animationDuration + 100);

        // With a 1200 px screen the overlay ends at y 400 and the load button at 800 minus the
        // bottom margin; 0.5 px allows for float rounding at the animation's end.
        assertEquals(CreamApp.screenHeight / 3f, ViewHelper.getY(CreamApp.topOverlay), 0.5f);
        assertEquals(CreamApp.screenHeight * 2f / 3f - CreamApp.bottomMargin, ViewHelper.getY(CreamApp.loadButton), 0.5f);
        assertEquals(View.VISIBLE, CreamApp.menuButton.getVisibility());
        assertEquals(1f, ViewHelper.getAlpha(CreamApp.menuButton), 0.01f);
        assertEquals(View.INVISIBLE, CreamApp.shareButton.getVisibility());
        assertFalse(CreamApp.leftSliderOpen || CreamApp.rightSliderOpen);
        assertEquals(0f, ViewHelper.getX(CreamApp.sliderLayout), 0f);
        assertTrue(CreamApp.adContainer.getChildAt(0) instanceof AdView);

        // The GL thread: until a photo is loaded each frame goes to the frame renderer
        GLRenderer renderer = new GLRenderer();
        // Called straight from the test thread with null GL objects, as no GL context exists here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, CreamApp.screenWidth, CreamApp.screenHeight);
        renderer.onDrawFrame(null);
        assertEquals(0, CreamApp.pipelineStage);
    }


    @Test
    public void buttonsOpenTheMenusAndAFlingOrADragClosesThem() {
        // The open slider leaves only its handle on screen: with a 480 px screen and a 60 px
        // handle, openX is 420 and the right edge sits at 900.
        int openX = CreamApp.screenWidth - CreamApp.handleWidth;
        CreamApp.menuButton.performClick();
        idle(CreamApp.slideDuration + 50);
        assertTrue(CreamApp.leftSliderOpen);
        assertEquals(View.VISIBLE, CreamApp.mainMenuList.getVisibility());
        assertEquals(openX, ViewHelper.getX(CreamApp.sliderLayout), 0f);
        assertEquals(openX + CreamApp.screenWidth, ViewHelper.getX(CreamApp.sliderRightEdge), 0f);

        // A quick fling to the left closes the main menu
        touch(CreamApp.sliderLayout, MotionEvent.ACTION_DOWN, 0, 200f);
        // 100 px in 10 ms, released 10 ms later, counts as a fling.
        touch(CreamApp.sliderLayout, MotionEvent.ACTION_MOVE, 10, 100f);
        touch(CreamApp.sliderLayout, MotionEvent.ACTION_UP, 20, 100f);
        idle(CreamApp.slideDuration + 50);
        assertFalse(CreamApp.leftSliderOpen);
        assertEquals(0f, ViewHelper.getX(CreamApp.sliderLayout), 0f);

        CreamApp.shareButton.performClick();
        idle(CreamApp.slideDuration + 50);
        assertTrue(CreamApp.rightSliderOpen);
        assertEquals(View.VISIBLE, CreamApp.shareMenuList.getVisibility());
        assertEquals(View.INVISIBLE, CreamApp.mainMenuList.getVisibility());
        // The share menu opens the other way, so the slider sits at minus openX.
        assertEquals(-openX, ViewHelper.getX(CreamApp.sliderLayout), 0f);

        // A slow drag to the right moves the slider with the finger, and the release closes it
        touch(CreamApp.sliderLayout, MotionEvent.ACTION_DOWN, 0, 100f);
        // 100 px over a full second is too slow for a fling, so the slider just follows the finger
        // 100 px to the right.
        touch(CreamApp.sliderLayout, MotionEvent.ACTION_MOVE, 1000, 200f);
        assertEquals(100 - openX, ViewHelper.getX(CreamApp.sliderLayout), 0f);
        touch(CreamApp.sliderLayout, MotionEvent.ACTION_UP, 2000, 200f);
        idle(CreamApp.slideDuration + 50);
        assertFalse(CreamApp.rightSliderOpen);
        assertEquals(0f, ViewHelper.getX(CreamApp.sliderLayout), 0f);
    }


    @Test
    public void draggingASeekBarShowsItsNumberInsteadOfItsTitle() {
        int middle = CreamApp.secondarySeekBar.getWidth() / 2;
        touch(CreamApp.secondarySeekBar, MotionEvent.ACTION_DOWN, 0, middle);
        assertEquals(View.INVISIBLE, CreamApp.subtitleText.getVisibility());
        assertEquals(View.VISIBLE, CreamApp.labelText.getVisibility());
        assertEquals(Integer.toString(CreamApp.secondarySeekBar.getProgress()), CreamApp.labelText.getText().toString());
        // A touch at the middle of the bar should give about half, so 5 either side of 50 is
        // allowed.
        assertEquals(50, CreamApp.secondarySeekBar.getProgress(), 5);
        touch(CreamApp.secondarySeekBar, MotionEvent.ACTION_UP, 10, middle);
        assertEquals(View.VISIBLE, CreamApp.subtitleText.getVisibility());
        assertEquals(View.INVISIBLE, CreamApp.labelText.getVisibility());

        touch(CreamApp.seekBar, MotionEvent.ACTION_DOWN, 0, middle);
        assertEquals(View.INVISIBLE, CreamApp.titleText.getVisibility());
        assertEquals(Integer.toString(CreamApp.seekBar.getProgress()), CreamApp.hintText.getText().toString());
    }


    @Test
    public void holdingTheActionButtonShowsTheOriginal() {
        touch(CreamApp.originalButton, MotionEvent.ACTION_DOWN, 0, 10f);
        // The flag stays false only while the button is held down.
        assertFalse(CreamApp.usesFilteredTexture);
        touch(CreamApp.originalButton, MotionEvent.ACTION_UP, 10, 10f);
        assertTrue(CreamApp.usesFilteredTexture);
    }
}
