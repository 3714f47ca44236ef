/*
 * A TextView whose setMText hands the CharSequence to setText as it is, so any spans it carries
 * are shown.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for comment text: the spans (name color, emoticon images) are kept.
 */
public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		setText(text);
	}
}
