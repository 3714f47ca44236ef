/*
 * Subclasses must call these lifecycle methods through super, since that is where the static
 * instance is set and the screen gets resume and pause.
 */
package me.ixvelin.single.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import me.ixvelin.single.ui.framework.BaseView;
import me.ixvelin.single.ui.framework.UiConfig;

/**
 * Base activity: keeps the current activity and passes resume and pause to the screen on top.
 */
public abstract class TopActivity extends Activity {
    private static TopActivity instance;

    public static TopActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so after returning from another activity getInstance gives the one
        // now in front.
        instance = this;
        BaseView view = UiConfig.getInstance().getCurrentView();
        // The current view is null before the pager is set or while it has no pages.
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseView view = UiConfig.getInstance().getCurrentView();
        if (view != null) {
            view.onPause();
        }
    }
}
