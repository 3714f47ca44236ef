/*
 * Pull-to-refresh header that fills a ProgressView with the pull distance and switches its title,
 * arrow icon and loading animation by PullState. onPullProgress maps the pulled size to a
 * percentage that grows with the cube of size over the minimum touch size. setState swaps between
 * the progress indicator and an animated loading image. Child views and animations are looked up
 * in onFinishInflate, so both callbacks rely on inflation having finished.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import me.ixvelin.single5.R;

public class HeaderRefresh extends RefreshHeaderView {

    private TextView titleView;

    private ImageView iconView;

    private ProgressView progressView;

    private Animation pullToNormalAnim;

    private Animation pullToReadyAnim;

    private int touchSize;

    private ImageView loadingImage;

    public HeaderRefresh(Context context) {
        super(context);

    }

    public HeaderRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPullProgress(int size) {
        super.onPullProgress(size);
        if (size > 0) {
            setVisibility(View.VISIBLE);
            // The cube makes progress grow slowly at first: with touchSize 48, size 24 gives 0.125
            // * 100 = 12 and size 48 gives 100. Larger pulls exceed 100, which ProgressView caps
            // at a full level.
            float ratio = size * 1.0f / touchSize;
            float percent = ratio * ratio * ratio * 100f;
            progressView.setProgress((int) percent);
        } else {
            // At zero or negative size the loading image is replaced with an empty ColorDrawable
            // and the header is hidden.
            loadingImage.setImageDrawable(new ColorDrawable());
            setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setState(PullListLayout.PullState newState) {

        PullListLayout.PullState oldState = getState();
        if (newState != oldState) {
            super.setState(newState);
            // Any running arrow rotation is cleared before the next state is applied.
            iconView.clearAnimation();
            if (newState == PullListLayout.PullState.Loading) {
                titleView.setText("正在加载");
                iconView.setImageResource(R.drawable.icn_refresh_loading);
                loadingImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);

                // The cast requires this drawable resource to be an AnimationDrawable.
                loadingImage.setImageResource(R.drawable.refresh_loading_drawable);
                ((AnimationDrawable) (loadingImage.getDrawable())).start();
            } else if (newState == PullListLayout.PullState.Ready) {

                iconView.setImageResource(R.drawable.icn_refresh);
                titleView.setText("可以松手了");
                // The arrow animates only on the step from Normal to Ready; other transitions into
                // Ready just swap the icon.
                if (oldState == PullListLayout.PullState.Normal) {
                    iconView.startAnimation(pullToReadyAnim);
                }

                loadingImage.setVisibility(View.INVISIBLE);
                loadingImage.setImageDrawable(new ColorDrawable());
                progressView.setVisibility(View.VISIBLE);

            } else {
                // Every state other than Loading and Ready, Normal included, ends up here; the
                // reverse arrow animation plays only when leaving Ready.
                iconView.setImageResource(R.drawable.icn_refresh);
                titleView.setText("下拉刷新");
                if (oldState == PullListLayout.PullState.Ready) {
                    iconView.startAnimation(pullToNormalAnim);
                }

                loadingImage.setVisibility(View.INVISIBLE);

                progressView.setVisibility(View.VISIBLE);

                loadingImage.setImageDrawable(new ColorDrawable());

            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingImage = (ImageView) findViewById(R.id.image);

        loadingImage.setVisibility(View.INVISIBLE);
        touchSize = getResources().getDimensionPixelOffset(R.dimen.MinTouchSize);
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);

        progressView = (ProgressView) findViewById(R.id.progress);
        pullToNormalAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pull_to_normal);
        pullToReadyAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pull_to_ready);
    }

}
