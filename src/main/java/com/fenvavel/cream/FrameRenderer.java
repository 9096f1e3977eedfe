/*
 * Draws a frame effect on the current framebuffer. It first clears to a fixed light color and then
 * blends a quad of constant color whose opacity grows with distance from the center.
 */
package com.fenvavel.cream;

import android.opengl.GLES20;

public class FrameRenderer {
	private ShaderProgram program;

	public FrameRenderer() {
		super();

		// Alpha is (1.5 times the distance from the center) squared: 0 at the center and 1 at
		// distance 2/3.
		program = new ShaderProgram(
				"attribute vec2 position;" + "attribute vec2 texCoord;" + "uniform mat4 modelViewProj;" + "varying vec2 st;" + "void main()" + "{" + "   gl_Position = modelViewProj * vec4(position, 0, 1);" + "   st = texCoord;" + "}",
				"precision mediump float;" + "varying vec2 st;" + "void main()" + "{" + "   float d = distance(st, vec2(0.5)) * 1.5;" + "   gl_FragColor = vec4(vec3(255.0 / 255.0, 218.0 / 255.0, 185.0 / 255.0), d * d);" + "}");
	}

	public void draw() {
		GLES20.glClearColor(0.980392156862745f, 0.941176470588235f, 0.901960784313725f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Blending is turned on only for this quad and off again afterwards, so later passes draw
		// opaque.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		program.use();
		CreamApp.quadRenderer
				.drawQuad(program, 0f, 0f, RenderTarget.getCurrentWidth(), RenderTarget.getCurrentHeight());
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}

// FrameRenderer
