package me.ixvelin.single.ui.framework.crouton;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one toast view at a time over the activity's content.
 */
public class b {
    private static View shown;

    // shows view at the top of the content for three seconds
    public static void show(Activity activity, final View view) {
        a();
        shown = view;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shown == view) {
                    a();
                }
            }
        }, 3000);
    }

    // takes the shown toast away
    public static void a() {
        if (shown != null && shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }
}
