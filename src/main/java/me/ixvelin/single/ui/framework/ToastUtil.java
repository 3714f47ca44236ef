/*
 * Shows a message as a Crouton in the activity, using the toast_view layout, whose root must be a
 * ToastView.
 */
package me.ixvelin.single.ui.framework;

import android.app.Activity;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import me.ixvelin.single5.R;

public class ToastUtil {

    public static void show(Activity activity, String msg) {
        ToastView view = (ToastView) View.inflate(activity, R.layout.toast_view, null);
        view.setToastTxt(msg);
        Crouton.show(activity, view);
    }
}
