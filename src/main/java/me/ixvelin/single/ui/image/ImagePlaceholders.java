/*
 * Lazily creates two shared drawables: a light grey placeholder and an error drawable from
 * resources. Later calls leave any existing drawable untouched.
 */
package me.ixvelin.single.ui.image;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import me.ixvelin.single5.R;

public class ImagePlaceholders {
	public static Drawable placeholderDrawable;
	public static Drawable errorDrawable;
	public static void initPlaceholders(Resources res){
		if(placeholderDrawable == null){
			// An opaque light grey fill.
			placeholderDrawable = new ColorDrawable(0xfff1f1f1);
		}
		if(errorDrawable == null){
			errorDrawable = res.getDrawable(R.color.error);
		}
	}
}
