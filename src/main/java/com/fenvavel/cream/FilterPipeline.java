/*
 * Produces the final filtered photo in its own RenderTarget by blending the original texture
 * toward the smoothed photo texture. Two seek bars drive the blend: seekBar sets smoothness and
 * secondarySeekBar sets a brightening toward white. When faces are known, the blend is limited to
 * colors near a mean, tested in a YCbCr-style space. Otherwise the whole image is blended evenly.
 */
package com.fenvavel.cream;

public class FilterPipeline {
	private ShaderProgram program;
	public RenderTarget target;

	public FilterPipeline(int w, int h) {
		super();

		// The shader converts the original color with a matrix, and each channel's weight is 1 -
		// (|value - mean| / deviation.xyz / deviation.w)^4, clamped to 0..1. The three weights are
		// multiplied, so a pixel far off in any one channel gets little smoothing. Brightening
		// then mixes toward white in proportion to the average of the three channels.
		program = new ShaderProgram(
				"attribute vec2 position;" + "attribute vec2 texCoord;" + "uniform mat4 modelViewProj;" + "varying vec2 st;" + "void main()" + "{" + "   gl_Position = modelViewProj * vec4(position, 0, 1);" + "   st = texCoord;" + "}",
				"precision mediump float;" + "uniform sampler2D tex0;" + "uniform sampler2D tex1;" + "uniform float smoothness;" + "uniform float brightness;" + "uniform vec3 mean;" + "uniform vec4 deviation;" + "varying vec2 st;" + "vec3 rgb2ybr(vec3 rgb)" + "{" + "   vec4 v4 = vec4(rgb, 1.0);" + "   v4 *= mat4( 0.299,  0.587,  0.114, 0.000," + "              -0.169, -0.331,  0.500, 0.502," + "               0.500, -0.419, -0.081, 0.502," + "               0.000,  0.000,  0.000, 1.000);" + "   return v4.rgb;" + "}" + "float get_weight(vec3 rgb)" + "{" + "   vec3 ybr = rgb2ybr(rgb);" + "   vec3 weight = vec3(1.0) - pow(abs(ybr - mean) / deviation.xyz / vec3(deviation.w), vec3(4.0));" + "   weight = clamp(weight, vec3(0.0), vec3(1.0));" + "   return weight.x * weight.y * weight.z;" + "}" + "void main()" + "{" + "   vec3 rgb0 = texture2D(tex0, st).rgb;" + "   vec3 rgb1 = texture2D(tex1, st).rgb;" + "   float weight = get_weight(rgb0);" + "   vec3 rgb = mix(rgb0, rgb1, smoothness * weight);" + "   float luma = dot(rgb, vec3(0.3333));" + "   rgb = mix(rgb, vec3(1.0), brightness * luma);" + "   gl_FragColor = vec4(rgb, 1.0);" + "}");
		target = new RenderTarget(w, h);
	}

	public void render() {
		RenderTarget.saveCurrentFramebuffer();
		target.bind();
		program.use();
		program.bindTexture(0, "tex0", CreamApp.originalTexture);
		program.bindTexture(1, "tex1", CreamApp.photoTexture);
		// Progress is divided by 100, so a progress of 50 gives 0.5.
		float smoothness = CreamApp.seekBar.getProgress() / 100f;
		program.setUniform1f("smoothness", smoothness);
		float brightness = CreamApp.secondarySeekBar.getProgress() / 100f;
		program.setUniform1f("brightness", brightness);

		// With mean 0 and deviation.w 1e6, each ratio is at most about 1e-6, its fourth power is
		// near 0, and every weight is about 1, so smoothing applies everywhere.
		if (CreamApp.faceCount <= 0 || CreamApp.wholePhoto) {
			program.setUniform3f("mean", 0f, 0f, 0f);
			program.setUniform4f("deviation", 1f, 1f, 1f, 1000000f);
		} else {
			// With faces found, the stored mean and deviation restrict smoothing to colors close
			// to the mean.
			program.setUniform3f("mean", CreamApp.meanRgb[0], CreamApp.meanRgb[1], CreamApp.meanRgb[2]);
			program.setUniform4f(
					"deviation",
					CreamApp.deviationRgb[0],
					CreamApp.deviationRgb[1],
					CreamApp.deviationRgb[2],
					CreamApp.deviationRgb[3]);
		}

		CreamApp.quadRenderer.drawQuad(program, 0f, 0f, target.getWidth(), target.getHeight());
		RenderTarget.restorePreviousFramebuffer();
	}
}

// FilterPipeline
