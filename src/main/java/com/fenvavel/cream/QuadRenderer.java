package com.fenvavel.cream;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// Draws textured rectangles in the pixels of the current target, y down from its first row
public class QuadRenderer {

    // Corners (x, y), (x + w, y), (x, y + h), (x + w, y + h) as one triangle strip
    private final FloatBuffer positions = newBuffer(), texCoords = newBuffer();
    // Pixels to clip space: x from -1 to 1, y from 1 down to -1; the scales are set per draw
    private final float[] modelViewProj = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, -1f, 1f, 0f, 1f};
    // The whole texture; the quad's first row takes t = 1, so a pass keeps texel (s, t) in place
    private static final float[] WHOLE_TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};


    private static FloatBuffer newBuffer() {
        // 8 floats of 4 bytes: four corners of two values. The buffer is direct and in native
        // order so GL can read it outside the Java heap.
        return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }


    public void drawQuad(ShaderProgram program, float x, float y, float w, float h) {
        drawWithTexCoords(program, x, y, w, h, WHOLE_TEXTURE);
    }


    public void drawWithTexCoords(ShaderProgram program, float x, float y, float w, float h, float[] st) {
        // put leaves the position at 8, and GL reads from the position, so it is reset.
        positions.put(new float[]{x, y, x + w, y, x, y + h, x + w, y + h}).position(0);
        texCoords.put(st).position(0);

        // For a 1024 x 768 target, x = 512 maps to 2 / 1024 * 512 - 1 = 0, and y = 768 maps to -2
        // / 768 * 768 + 1 = -1.
        modelViewProj[0] = 2f / RenderTarget.getCurrentWidth();
        modelViewProj[5] = -2f / RenderTarget.getCurrentHeight();
        // The program must already be in use.
        GLES20.glUniformMatrix4fv(program.getUniformLocation("modelViewProj"), 1, false, modelViewProj, 0);

        int position = GLES20.glGetAttribLocation(program.programId, "position");
        int texCoord = GLES20.glGetAttribLocation(program.programId, "texCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so later draws don't read these arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}
