/*
 * Empty-state panel that lets callers set an image, a title and a subtitle on child views found
 * once inflation finishes.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.ixvelin.single5.R;

public class LoadingNothingView extends LinearLayout {

    private TextView titleView;

    private TextView subtitleView;

    private ImageView nothingImageView;

    public LoadingNothingView(Context context) {
        super(context);

    }

    public LoadingNothingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookup failures are caught and printed. If the image view is missing, the scale-type
        // call throws after the title and subtitle are already assigned.
        try {
            titleView = (TextView) findViewById(R.id.title);
            subtitleView = (TextView) findViewById(R.id.subtitle);
            nothingImageView = (ImageView) findViewById(R.id.image);
            nothingImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setNothingImageRes(int res) {
        nothingImageView.setImageResource(res);
    }

    /**
     * The subtitle is made visible whenever text is set, and no method here hides it again.
     */
    public void setSubtitleTxt(String txt) {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(txt);
    }

    public void setTitleTxt(String txt) {
        titleView.setText(txt);

    }

}
