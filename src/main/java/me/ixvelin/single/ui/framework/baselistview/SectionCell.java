/*
 * Shows a section row inflated from layout, holding a title, content text and a divider line that
 * are looked up by id once inflation ends. bind, from BannerListener, fills the title from a
 * String or from a JSONObject's txt field. The getters hand the child views to callers for further
 * changes.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import me.ixvelin.single.ui.framework.BannerListener;
import me.ixvelin.single5.R;

public class SectionCell extends LinearLayout implements BannerListener {

    private TextView titleView;
    private TextView contentView;
    private View lineView;

    public SectionCell(Context context) {
        super(context);
    }

    public SectionCell(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void bind(Object title, int position) {
        // A null title leaves the current text in place, and so does any type other than String or
        // JSONObject.
        if (title == null) {
            return;
        }

        if (title instanceof String) {
            titleView.setText(title.toString());
        } else if (title instanceof JSONObject) {
            JSONObject jsonTitle = (JSONObject) title;
            // A missing txt key yields null, which TextView shows as empty text.
            titleView.setText(jsonTitle.getString("txt"));
        }
    }

    public TextView getContent() {
        return contentView;
    }

    public View getLine() {
        return lineView;
    }

    public TextView getTitle() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run only after XML inflation, so a cell built in code keeps null children
        // and bind would fail on it.
        contentView = (TextView) findViewById(R.id.section_content);
        titleView = (TextView) findViewById(R.id.title);
        lineView = findViewById(R.id.line);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }
}
