/*
 * Toast-style banner view: tapping it cancels every Crouton currently shown, and callers set its
 * text and top padding. The text view is bound in onFinishInflate, so it must be inflated from a
 * layout with a child whose id is txt. Exceptions thrown while measuring are printed and
 * swallowed.
 */
package me.ixvelin.single.ui.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import me.ixvelin.single5.R;

public class ToastView extends LinearLayout implements View.OnClickListener {

    private TextView messageView;
    public ToastView(Context context) {
        super(context);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // This cancels every Crouton, not only the one showing this view.
        Crouton.cancelAllCroutons();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // messageView is bound only here, so setToastTxt works only after XML inflation; with the
        // plain Context constructor it stays null.
        messageView = (TextView)findViewById(R.id.txt);
        this.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    /**
     * Only the top padding changes; the other sides keep their current values.
     */
    public void setToastTop(int top){
        this.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
    public void setToastTxt(String msg){
        messageView.setText(msg);
    }
}
