/*
 * Grid cell for picking local images. bind shows a FileEntry's thumbnail with a check icon for its
 * selection, and a click asks the listener whether the selection may flip. onFinishInflate must
 * run before bind, since it finds the image, camera and icon views.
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

public class SingleImageSelectLocalCell extends RelativeLayout implements View.OnClickListener {
    private CacheableImageView image;
    private ImageView camera;
    private FileEntry item;
    private boolean selected = false;
    private int position;
    private SelectListener listener;

    private ImageView icon;
    private int imageWidth;
    private int imageHeight;


    public SingleImageSelectLocalCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void updateCheck(boolean checked) {
        if (checked) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
    }


    public void bind(Object o, int position, boolean multiSelect, boolean careFor) {
        this.position = position;
        // The camera view is hidden and the image shown on every bind, so a reused cell displays
        // the thumbnail.
        camera.setVisibility(View.INVISIBLE);
        image.setVisibility(View.VISIBLE);

        item = (FileEntry) o;
        selected = item.isSelected();
        updateCheck(selected);

        // Here "s" is appended to the path before hashing, so these keys differ from
        // SingleImageDownloadCell's hash-then-append keys.
        String key = StringUtil.hashKey(item.getPath() + "s");
        ImageDisplayRequest request = new ImageDisplayRequest(key, item.getPath());
        request.resizable = true;
        request.setSize(imageWidth, imageHeight);
        ImageLoader2.getInstance().display(request, image);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the proposed state and may refuse it by returning false. With no
        // listener, a click changes nothing.
        if (listener != null && listener.onItemSelect(position, !selected)) {
            selected = !selected;
            updateCheck(selected);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (CacheableImageView) findViewById(R.id.image);
        camera = (ImageView) findViewById(R.id.camera);
        icon = (ImageView) findViewById(R.id.icon);
        imageWidth = getResources().getDimensionPixelSize(R.dimen.publish_post_image_width);
        imageHeight = getResources().getDimensionPixelSize(R.dimen.publish_post_image_height);
        this.setOnClickListener(this);
    }

    public void setOnListener(SelectListener l) {
        this.listener = l;
    }

    /**
     * onItemSelect returns whether the change is accepted. This cell honors the result;
     * SingleImageDownloadCell ignores it.
     */
    public static interface SelectListener {
        public boolean onItemSelect(int position, boolean checked);

        public void onItemClick(int position);
    }

}
