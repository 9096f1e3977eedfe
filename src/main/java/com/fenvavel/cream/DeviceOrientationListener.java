/*
 * Turns raw device angles into right-angle steps and, when the step changes while nothing else is
 * happening, rearranges the shared CreamApp views. The top controls and the ad stay visible only
 * when upright, and bottomOverlay is rotated and moved so it stays readable along the matching
 * screen edge. All state lives in CreamApp statics, so this listener reads and writes the same
 * fields as the rest of the app.
 */
package com.fenvavel.cream;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

class DeviceOrientationListener extends OrientationEventListener {
	final CreamApp app;

	DeviceOrientationListener(CreamApp creamApp, Context context, int rate) {
		super(context, rate);
		app = creamApp;
	}

	public void onOrientationChanged(int angle) {
		// Rotation is ignored while either slider is open, while an action is pending, or before
		// pipelineStage reaches 3, so the layout cannot shift under an open menu or dialog.
		if (!CreamApp.leftSliderOpen && !CreamApp.rightSliderOpen && !CreamApp.actionPending && CreamApp.pipelineStage >= 3) {
			// Each entry covers a 45 degree bucket, so every step flips halfway between two right
			// angles.
			int[] rotationAngles = {0, 90, 90, 180, 180, 270, 270, 0};

			// The unknown value is -1, which would make a negative index, so it is skipped.
			if (angle != OrientationEventListener.ORIENTATION_UNKNOWN) {
				// For example, angle 100 gives index 2 and rotation 90, and angle 359 gives index
				// 7 and rotation 0.
				int rotation = rotationAngles[angle / 45];

				// Views are touched only when the step changes, not on every sensor event.
				if (rotation != CreamApp.rotationDegrees) {
					CreamApp.rotationDegrees = rotation;
					// Controls and the ad are shown only upright and hidden in the other three
					// steps.
					int visibility = (rotation == 0) ? View.VISIBLE : View.INVISIBLE;
					CreamApp.menuButton.setVisibility(visibility);
					CreamApp.shareButton.setVisibility(visibility);
					CreamApp.adContainer.setVisibility(visibility);
					AdManager.setAdVisibility(visibility);
					// The surface and overlay sizes are read once and shared by all cases below.
					float surfaceWidth = GLRenderer.getSurfaceWidth();
					float surfaceHeight = GLRenderer.getSurfaceHeight();
					float overlayWidth = CreamApp.bottomOverlay.getWidth();
					float overlayHeight = CreamApp.bottomOverlay.getHeight();
					switch (rotation) {
						case 0:
							// Upright, the overlay goes back below the surface, where it starts.
							ViewHelper.setRotation(CreamApp.bottomOverlay, 0f);
							ViewHelper.setX(CreamApp.bottomOverlay, 0f);
							ViewHelper.setY(CreamApp.bottomOverlay, surfaceHeight);
							break;
						// Rotated 270 degrees and placed by the right edge. Y centers the
						// unrotated box vertically.
						case 90:
							ViewHelper.setRotation(CreamApp.bottomOverlay, 270f);
							ViewHelper.setX(
									CreamApp.bottomOverlay,
									surfaceWidth - overlayWidth / 2f - overlayHeight);
							ViewHelper.setY(
									CreamApp.bottomOverlay,
									(surfaceHeight - overlayHeight) / 2f);
							break;
						// Upside down, the overlay is centered on the surface in both axes.
						case 180:
							ViewHelper.setRotation(CreamApp.bottomOverlay, 180f);
							ViewHelper.setX(
									CreamApp.bottomOverlay,
									(surfaceWidth - overlayWidth) / 2f);
							ViewHelper.setY(
									CreamApp.bottomOverlay,
									(surfaceHeight - overlayHeight) / 2f);
							break;
						// Mirror of the 90 case: rotated 90 degrees, X measured from the left
						// edge, vertically centered.
						case 270:
							ViewHelper.setRotation(CreamApp.bottomOverlay, 90f);
							ViewHelper.setX(CreamApp.bottomOverlay, overlayHeight - overlayWidth / 2f);
							ViewHelper.setY(
									CreamApp.bottomOverlay,
									(surfaceHeight - overlayHeight) / 2f);
							break;
					}
				}
			}
		}
	}
}

// DeviceOrientationListener
