/*
 * Renders an edge-preserving blur of CreamApp.originalTexture into its own offscreen RenderTarget.
 * The constructor compiles the shader and allocates the target. render() saves the current
 * framebuffer, draws one full-target quad and then restores it, so it can be called inside another
 * pass. Each output pixel averages 64 nearby samples, and samples close in color to the center
 * pixel count most.
 */
package com.fenvavel.cream;

public class FboRenderer {
	private ShaderProgram program;
	/**
	 * Public so later passes can read the blurred result. Its size is fixed at construction.
	 */
	public RenderTarget target;

	public FboRenderer(int w, int h) {
		super();

		// The fragment shader samples four 4x4 quadrants. Each offset is doubled and shifted by v0
		// and then scaled by texST into texture units. For example, add(-4,-4) with v0 (0.5,1.5)
		// reads (-7.5,-6.5) texels away. Each sample's weight is pow(clamp(1 - color distance),
		// power), so a larger power favors similar colors more strongly. If every weight is 0, the
		// center color is kept.
		program = new ShaderProgram(
				"attribute vec2 position;" + "attribute vec2 texCoord;" + "uniform mat4 modelViewProj;" + "varying vec2 st;" + "void main()" + "{" + "   gl_Position = modelViewProj * vec4(position, 0, 1);" + "   st = texCoord;" + "}",
				"precision mediump float;" + "uniform sampler2D tex0;" + "uniform float power;" + "uniform vec2 texST;" + "varying vec2 st;" + "float weights = 0.0;" + "vec2 v0;" + "vec3 rgb = vec3(0.0);" + "vec3 rgb0;" + "void add(vec2 xy)" + "{" + "   xy = xy * 2.0 + v0;" + "   vec3 rgb1 = texture2D(tex0, st + xy * texST).rgb;" + "   float d = 1.0 - distance(rgb0, rgb1);" + "   d = clamp(d, 0.0, 1.0);" + "   float weight = pow(d, power);" + "   weight = clamp(weight, 0.0, 1.0);" + "   rgb += rgb1 * weight;" + "   weights += weight;" + "}" + "void main()" + "{" + "   rgb0 = texture2D(tex0, st).rgb;" + "   v0 = vec2(0.5, 1.5);" + "   add(vec2(-4.0, -4.0)); add(vec2(-3.0, -4.0)); add(vec2(-2.0, -4.0)); add(vec2(-1.0, -4.0));" + "   add(vec2(-4.0, -3.0)); add(vec2(-3.0, -3.0)); add(vec2(-2.0, -3.0)); add(vec2(-1.0, -3.0));" + "   add(vec2(-4.0, -2.0)); add(vec2(-3.0, -2.0)); add(vec2(-2.0, -2.0)); add(vec2(-1.0, -2.0));" + "   add(vec2(-4.0, -1.0)); add(vec2(-3.0, -1.0)); add(vec2(-2.0, -1.0)); add(vec2(-1.0, -1.0));" + "   v0 = vec2(-1.5, 0.5);" + "   add(vec2(1.0, -4.0)); add(vec2(2.0, -4.0)); add(vec2(3.0, -4.0)); add(vec2(4.0, -4.0));" + "   add(vec2(1.0, -3.0)); add(vec2(2.0, -3.0)); add(vec2(3.0, -3.0)); add(vec2(4.0, -3.0));" + "   add(vec2(1.0, -2.0)); add(vec2(2.0, -2.0)); add(vec2(3.0, -2.0)); add(vec2(4.0, -2.0));" + "   add(vec2(1.0, -1.0)); add(vec2(2.0, -1.0)); add(vec2(3.0, -1.0)); add(vec2(4.0, -1.0));" + "   v0 = vec2(1.5, -0.5);" + "   add(vec2(-4.0, 1.0)); add(vec2(-3.0, 1.0)); add(vec2(-2.0, 1.0)); add(vec2(-1.0, 1.0));" + "   add(vec2(-4.0, 2.0)); add(vec2(-3.0, 2.0)); add(vec2(-2.0, 2.0)); add(vec2(-1.0, 2.0));" + "   add(vec2(-4.0, 3.0)); add(vec2(-3.0, 3.0)); add(vec2(-2.0, 3.0)); add(vec2(-1.0, 3.0));" + "   add(vec2(-4.0, 4.0)); add(vec2(-3.0, 4.0)); add(vec2(-2.0, 4.0)); add(vec2(-1.0, 4.0));" + "   v0 = vec2(-0.5, -1.5);" + "   add(vec2(1.0, 1.0)); add(vec2(2.0, 1.0)); add(vec2(3.0, 1.0)); add(vec2(4.0, 1.0));" + "   add(vec2(1.0, 2.0)); add(vec2(2.0, 2.0)); add(vec2(3.0, 2.0)); add(vec2(4.0, 2.0));" + "   add(vec2(1.0, 3.0)); add(vec2(2.0, 3.0)); add(vec2(3.0, 3.0)); add(vec2(4.0, 3.0));" + "   add(vec2(1.0, 4.0)); add(vec2(2.0, 4.0)); add(vec2(3.0, 4.0)); add(vec2(4.0, 4.0));" + "   rgb = weights > 0.0 ? rgb / weights : rgb0;" + "   rgb = clamp(rgb, 0.0, 1.0);" + "   gl_FragColor = vec4(rgb, 1.0);" + "}");
		target = new RenderTarget(w, h);
	}

	/**
	 * Draws into target and leaves the caller's framebuffer bound afterwards.
	 */
	public void render() {
		// Paired with restorePreviousFramebuffer at the end. Without it the next draw would go
		// into this target.
		RenderTarget.saveCurrentFramebuffer();
		target.bind();
		program.use();
		program.bindTexture(0, "tex0", CreamApp.originalTexture);
		// Sizes come from the target, so texST and the quad match the output resolution.
		int w = target.getWidth();
		int h = target.getHeight();

		// Uniforms are set after program.use(), because they apply to the bound program.
		// CreamApp.weightPower supplies the weighting exponent.
		program.setUniform1f("power", CreamApp.weightPower);
		// One texel step in texture units. For a 512x256 target this is (1/512, 1/256).
		program.setUniform2f("texST", 1.0f / w, 1.0f / h);
		CreamApp.quadRenderer.drawQuad(program, 0f, 0f, w, h);
		RenderTarget.restorePreviousFramebuffer();
	}
}

// FboRenderer
