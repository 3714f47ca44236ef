/*
 * Fades pages left of center: position -0.25 gives alpha 0.75, and -1 or less gives 0.
 */
package me.ixvelin.single.ui.framework;

import android.view.View;

/**
 * The page sliding out to the left fades away.
 */
public class PagerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(position < 0 ? Math.max(0, 1 + position) : 1);
    }
}
