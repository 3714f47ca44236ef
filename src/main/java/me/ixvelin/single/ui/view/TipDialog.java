/*
 * Confirmation dialog with a title, a message, and cancel and confirm buttons, each running an
 * optional TipListener before the dialog closes.
 */
package me.ixvelin.single.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.ixvelin.single5.R;

public class TipDialog extends Dialog implements View.OnClickListener{
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView contentView;

    private TipListener cancelListener;
    private TipListener confirmListener;
    /**
     * The constructor inflates the layout and wires both buttons, so setters can be called right
     * after construction. The title defaults to the text set here.
     */
    public TipDialog(Context context) {
        super(context, R.style.NormalDialogStyle);
        setContentView(R.layout.dialog_tip);
        cancelButton = (Button)findViewById(R.id.cancel);
        confirmButton = (Button) findViewById(R.id.confirm);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("提示");
        contentView = (TextView) findViewById(R.id.content);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Takes a String, so it sets the layout's title view rather than Dialog's CharSequence title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setConfirmListener(TipListener listener) {
        this.confirmListener = listener;
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    public void setCancelListener(TipListener listener) {
        this.cancelListener = listener;
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Both branches run the listener first and then dismiss, so a listener that opens other UI
        // runs while this dialog is still showing. A null listener just closes it.
        switch (v.getId()) {
            case R.id.cancel:
                if (cancelListener != null) {
                    cancelListener.onAction(this);
                }
                dismiss();
                break;
            case R.id.confirm:
                if (confirmListener != null) {
                    confirmListener.onAction(this);
                }
                dismiss();
        }

    }

    public interface TipListener {
        void onAction(Dialog dialog);
    }
}
