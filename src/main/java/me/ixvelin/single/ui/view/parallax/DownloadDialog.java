/*
 * Shows a dialog in NormalDialogStyle holding a circular progress view and an icon, exposed
 * through getters so callers can update the progress and set the image.
 */
package me.ixvelin.single.ui.view.parallax;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import me.ixvelin.single5.R;

public class DownloadDialog extends Dialog{

	private CircleProgressView progressView;
	private ImageView iconView;

	public DownloadDialog(Context context) {
		super(context, R.style.NormalDialogStyle);
		// If inflating or finding views throws, the error is printed and both getters return null.
		try {
			setContentView(R.layout.dialog_download);
			progressView = (CircleProgressView) findViewById(R.id.progress);
			iconView = (ImageView) findViewById(R.id.icon);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public ImageView getIconView() {
		return iconView;
	}
	
	public CircleProgressView getProgressView() {
		return progressView;
	}
}
