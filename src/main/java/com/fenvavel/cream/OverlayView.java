/*
 * Text view that paints an outlined, shadowed copy of its text beneath the normal text. onDraw
 * first draws the text with a private paint copied from the view's own paint but set to the stroke
 * color and width. It then shifts the canvas and lets TextView draw the fill on top. onMeasure
 * widens the view to leave room for the stroke and the shadow. setStroke and setShadow only store
 * values, so they take effect on the next measure and draw.
 */
package com.fenvavel.cream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public class OverlayView extends TextView {
	private float strokeWidth;
	private int strokeColor;
	private float shadowRadius;
	private float shadowDx;
	private float shadowDy;
	private int shadowColor;
	private TextPaint paint;

	public OverlayView(Context context) {
		super(context);

		// On API 11 and later the view draws in a software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setShadow(float radius, float dx, float dy, int color) {
		shadowRadius = radius;
		shadowDx = dx;
		shadowDy = dy;
		shadowColor = color;
	}

	public void setStroke(float width, int color) {
		strokeWidth = width;
		strokeColor = color;
	}

	protected void onDraw(Canvas canvas) {
		String text;
		float x;

		// The outline paint is created once and reused on later draws.
		if (paint == null) {
			paint = new TextPaint();
		}

		TextPaint textPaint = getPaint();
		paint.setTextSize(textPaint.getTextSize());
		paint.setTypeface(textPaint.getTypeface());
		paint.setFlags(textPaint.getFlags());
		paint.setAlpha(textPaint.getAlpha());
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		text = getText().toString();
		// Centers the outline. For example, a width of 200 and a text width of 120 give x = 40.
		x = (getWidth() - paint.measureText(text)) / 2f;
		canvas.drawText(text, x, getBaseline(), paint);
		canvas.save();
		// Moves the normal fill by the stroke plus shadow margin before TextView draws it. save
		// and restore keep the shift from leaking.
		canvas.translate(strokeWidth + shadowRadius, 0f);
		super.onDraw(canvas);
		canvas.restore();
	}

	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		// Adds twice the rounded-up margin. For example, stroke 2 and shadow 1.5 give ceil(3.5) =
		// 4, so the width grows by 8.
		setMeasuredDimension(getMeasuredWidth() + (int) Math.ceil(strokeWidth + shadowRadius) * 2, getMeasuredHeight());
	}

	/**
	 * Returning false leaves alpha handling to the framework.
	 */
	protected boolean onSetAlpha(int alpha) {
		return false;
	}
}

// OverlayView
