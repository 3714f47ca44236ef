/*
 * Checkbox whose left compound padding grows by the button drawable's width whenever the padding
 * alone is narrower than the drawable.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MyCheckBox extends CheckBox {
	private Drawable buttonDrawable;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCheckBox(Context context) {
		super(context);
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getCompoundPaddingLeft() {
		int left = super.getCompoundPaddingLeft();
		// Needs setButtonDrawable to have stored a drawable first. Padding 10 with a 32 wide
		// drawable gives 42, while padding 40 stays 40.
		int width = this.buttonDrawable.getIntrinsicWidth();
		if (left - width >= 0)
			return super.getCompoundPaddingLeft();
		return left + width;
	}

	@Override
	public void setButtonDrawable(Drawable drawable) {
		super.setButtonDrawable(drawable);
		this.buttonDrawable = drawable;
	}
}
