package com.fenvavel.cream;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Runs on the GL thread: sets up the GL objects whenever the context is made, and hands each frame
// to the app
public class GLRenderer implements GLSurfaceView.Renderer {

    /**
     * Written by onSurfaceChanged. RenderTarget reports this size as the current target's while no
     * framebuffer is bound.
     */
    private static int surfaceWidth, surfaceHeight;


    public static int getSurfaceWidth() {
        return surfaceWidth;
    }


    public static int getSurfaceHeight() {
        return surfaceHeight;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context has none of the old textures, programs or framebuffers
        CreamApp.initGl();
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Before the first frame both are 0.
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        CreamApp.instance.onDrawFrame();
    }
}
