/*
 * Wraps a framebuffer whose colour attachment is a texture, so one pass can draw into a texture
 * and a later pass can sample it. A static current/previous pair records which target is bound,
 * and QuadRenderer reads it through getCurrentWidth and getCurrentHeight to map pixels to clip
 * space. saveCurrentFramebuffer and restorePreviousFramebuffer work in pairs and keep one level
 * only, so a second save before a restore overwrites the first.
 */
package com.fenvavel.cream;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

// A framebuffer that draws into its texture
public class RenderTarget {

    // The bound target, null while the screen is bound, and what a pass found before it
    private static RenderTarget current, previous;
    private static final int[] previousState = new int[5];    // framebuffer, then viewport

    public final Texture texture;
    private final int framebufferId;


    public RenderTarget(int w, int h) {
        // The constructor binds a framebuffer of its own; saving first lets the caller's
        // framebuffer and viewport be bound again at the end.
        saveCurrentFramebuffer();

        texture = new Texture(w, h);
        // null data allocates w by h RGBA storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);

        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.textureId, 0);
        // An incomplete framebuffer is only logged; construction still completes.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE)
            CreamApp.logMessage("framebuffer incomplete");

        restorePreviousFramebuffer();
    }


    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // The viewport matches the texture, so pixel coordinates cover its whole area.
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        current = this;
    }


    public int getWidth() {
        return texture.getWidth();
    }


    public int getHeight() {
        return texture.getHeight();
    }


    public static void saveCurrentFramebuffer() {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousState, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousState, 1);
        previous = current;
    }


    public static void restorePreviousFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousState[0]);
        GLES20.glViewport(previousState[1], previousState[2], previousState[3], previousState[4]);
        current = previous;
    }


    public static int getCurrentWidth() {
        // With no target bound, sizes come from the GL surface.
        return current == null ? GLRenderer.getSurfaceWidth() : current.getWidth();
    }


    public static int getCurrentHeight() {
        return current == null ? GLRenderer.getSurfaceHeight() : current.getHeight();
    }


    // Row 0 of the framebuffer is t = 0, the photo's top row, so no flip is needed
    public static Bitmap readPixels(RenderTarget target) {
        int w = target.getWidth(), h = target.getHeight();
        // Four bytes per pixel: a 300 by 200 target takes 240000 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);

        // The save and restore pair leaves the earlier binding and viewport in place after the
        // read.
        saveCurrentFramebuffer();
        target.bind();
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        restorePreviousFramebuffer();

        // ARGB_8888 keeps its pixels as R, G, B, A bytes, as GL reads them
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }
}
