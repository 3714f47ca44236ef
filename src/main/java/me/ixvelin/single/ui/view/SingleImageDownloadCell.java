/*
 * Grid cell that shows a thumbnail of a FileEntry and a check icon reflecting its selection. bind
 * loads the image through ImageLoader2 at the size read in onFinishInflate, which must run first
 * since it finds the image and icon views. In multi-select mode a click toggles the selection and
 * reports it. Otherwise it reports a plain item click to the listener.
 */
package me.ixvelin.single.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.image.ImageDisplayRequest;
import me.ixvelin.single.ui.image.ImageLoader2;
import me.ixvelin.single5.R;

public class SingleImageDownloadCell extends RelativeLayout implements View.OnClickListener {
    private CacheableImageView image;
    private FileEntry item;
    private int position;

    private SingleImageSelectLocalCell.SelectListener listener;

    private ImageView icon;
    private boolean selected = false;
    private boolean multiSelect = false;
    private int imageWidth;
    private int imageHeight;

    public SingleImageDownloadCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void showCheck() {
        icon.setVisibility(View.VISIBLE);
    }

    private void hideCheck() {
        icon.setVisibility(View.INVISIBLE);
    }


    public void bind(Object o, int position, boolean multiSelect, boolean careFor) {
        this.position = position;
        this.multiSelect = multiSelect;

        item = (FileEntry) o;
        // Copies the entry's flag; toggling later changes only this cell's copy, not the
        // FileEntry.
        selected = item.isSelected();
        if (selected) {
            showCheck();
        } else {
            hideCheck();
        }

        // The cache key is the path's hash with "s" appended, so it differs from the bare hash.
        String key = StringUtil.hashKey(item.getPath()) + "s";
        ImageDisplayRequest request = new ImageDisplayRequest(key, item.getPath());
        request.resizable = true;
        request.setSize(imageWidth, imageHeight);
        ImageLoader2.getInstance().display(request, image);
    }

    @Override
    public void onClick(View v) {
        try {
            if (multiSelect) {
                // Multi-select flips the state locally and then reports it. The listener's boolean
                // result is ignored.
                if (selected) {
                    selected = false;
                    hideCheck();
                } else {
                    selected = true;
                    showCheck();
                }
                if (listener != null) {
                    listener.onItemSelect(position, selected);
                }

            } else {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (CacheableImageView) findViewById(R.id.image);
        icon = (ImageView) findViewById(R.id.icon);
        this.setOnClickListener(this);
        // Thumbnail request size in pixels, taken from the same dimensions
        // SingleImageSelectLocalCell uses.
        imageWidth = getResources().getDimensionPixelSize(R.dimen.publish_post_image_width);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.publish_post_image_height);
    }

    public void setOnListener(SingleImageSelectLocalCell.SelectListener l) {
        this.listener = l;
    }

}
