/*
 * Adds a three-argument setScale that calls the library's four-argument form with animation off,
 * so the scale changes at once.
 */
package me.ixvelin.single.ui.view.parallax.photoview;

import android.content.Context;

/**
 * PhotoView with a scale setter that jumps without animation.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public void setScale(float scale, float focalX, float focalY) {
		setScale(scale, focalX, focalY, false);
	}
}
