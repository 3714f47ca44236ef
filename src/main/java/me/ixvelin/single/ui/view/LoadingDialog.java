/*
 * Modal dialog with a title, an icon, an image and a progress bar. It starts with a default
 * waiting title and ignores touches outside it. show prints its exceptions and returns. dismiss
 * drops Exceptions silently and prints any other Throwable.
 */
package me.ixvelin.single.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.ixvelin.single5.R;

public class LoadingDialog extends Dialog {
	private TextView titleView;
	private ImageView iconView;
	private ImageView imageView;
	private ProgressBar progressBar;

	public LoadingDialog(Context context) {
		super(context, R.style.NormalDialogStyle);
		setContentView(R.layout.loading_dialog_layout);
		setCanceledOnTouchOutside(false);
		titleView = (TextView) findViewById(R.id.title);
		iconView = (ImageView) findViewById(R.id.icon);
		imageView = (ImageView) findViewById(R.id.image);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// Default title until setTitleText replaces it.
		titleView.setText("请稍候...");
	}
	public ImageView getImageView() {
		return imageView;
	}
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getTitleView() {
		return titleView;
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
