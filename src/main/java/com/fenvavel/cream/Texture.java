package com.fenvavel.cream;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

// A 2D texture; a bitmap's top row is t = 0
public class Texture {

    final int textureId;
    private final int width, height;


    // An empty texture, its pixels left to glTexImage2D or to a framebuffer
    Texture(int width, int height) {
        // Only recorded here: the pixel storage is made by the caller's upload.
        this.width = width;
        this.height = height;

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];

        // Photos are not powers of two, which GLES 2 allows only without mipmaps and repeat
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }


    public Texture(Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight());
        // Level 0 only, sized by the bitmap, into the texture this(...) left bound.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }


    public int getWidth() {
        return width;
    }


    public int getHeight() {
        return height;
    }
}
