/*
 * Feeds comment rows to a list: each row is the inflated cell_comment layout, cast to CommentCell
 * and bound to its data item and position, then given the stored comment object.
 */
package me.ixvelin.single.ui.view.parallax;

import android.view.View;

import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.baselistview.DataListAdapter;
import me.ixvelin.single5.R;

public class CommentAdapter extends DataListAdapter {

    private String commentObject;

    /**
     * The kind argument is ignored; only object is kept and reaches cells at their next bind.
     */
    public void setCommentObject(String object,String kind){
        this.commentObject = object;
    }

    @Override
    public View createItemView() {
        return View.inflate(MainActivity.getInstance(), R.layout.cell_comment, null);
    }

    @Override
    public void bindItem(int position, View view) {
        CommentCell cell = (CommentCell) view;
        cell.bind(this.getDataItem(position), position);
        cell.setCommentObject(commentObject );
    }
}
