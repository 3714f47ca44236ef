/*
 * Inflates every layout in the imported R.layout class by reflection, then builds, shows and
 * dismisses each dialog and shows a toast, so any broken resource or constructor fails here. The
 * second test compares each styleable array from me.ixvelin.single.R with the attribute ids the
 * custom views read by position, in that order, so a reordered declaration is caught. It then
 * measures an inflated grid to check for square cells and a 4 dp column gap. Finally it reads two
 * views' attributes straight from their layout XML to confirm the drawable, color and stroke width
 * they receive.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;

import me.ixvelin.single.ui.activity.MainActivity;
import me.ixvelin.single.ui.framework.ToastUtil;
import me.ixvelin.single.ui.framework.baselistview.GridCellLayout;
import me.ixvelin.single.ui.framework.baselistview.ProgressView;
import me.ixvelin.single.ui.view.LoadingDialog;
import me.ixvelin.single.ui.view.TipDialog;
import me.ixvelin.single.ui.view.parallax.CircleProgressView;
import me.ixvelin.single.ui.view.parallax.DownloadDialog;
import me.ixvelin.single.ui.view.parallax.FullScreenImagePagerDialog;
import me.ixvelin.single5.R;

/** Every layout, dialog and the toast inflate; styleable indexes read the attributes the code means. */
public class ResourcesTest extends AppTestBase {

    @Test
    public void everyLayoutDialogAndToastInflates() throws Exception {
        MainActivity activity = startApp();
        FrameLayout parent = new FrameLayout(activity);
        // Each public static field of R.layout holds a layout id, and the field's name labels a
        // failing assertion.
        for (Field f : R.layout.class.getFields()) {
            // With a parent and attachToRoot false, the inflater builds layout params from the
            // parent without adding the view, so one parent can serve every layout.
            assertNotNull(f.getName(), LayoutInflater.from(activity).inflate(f.getInt(null), parent, false));
        }
        DownloadDialog download = new DownloadDialog(activity);
        assertNotNull(download.getProgressView());
        FullScreenImagePagerDialog viewer = new FullScreenImagePagerDialog(activity);
        assertNotNull(viewer.findViewById(R.id.pager));
        // Each dialog is shown and dismissed in turn, so none depends on another one being open.
        for (Dialog d : new Dialog[] {new TipDialog(activity), new LoadingDialog(activity), download, viewer}) {
            d.show();
            assertTrue(d.isShowing());
            d.dismiss();
        }
        ToastUtil.show(activity, "提示");
        assertEquals("提示", toastText(activity));
    }

    // the attributes of the first element named tag in a layout
    private static AttributeSet attrsIn(Context c, int layout, String tag) throws Exception {
        XmlResourceParser p = c.getResources().getLayout(layout);
        // Steps through parser events up to the first start tag with that name and stops there,
        // because asAttributeSet reads the element the parser is currently on; if the tag never
        // appears, the AssertionError names it.
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() == XmlPullParser.START_TAG && p.getName().equals(tag)) {
                return Xml.asAttributeSet(p);
            }
        }
        throw new AssertionError(tag);
    }

    @Test
    public void styleableIndexesAreTheAttributesTheCodeReads() throws Exception {
        int[][] indexed = {me.ixvelin.single.R.styleable.ExtendedListView, me.ixvelin.single.R.styleable.GridCellLayout,
                me.ixvelin.single.R.styleable.ProgressView, me.ixvelin.single.R.styleable.CircleProgressView};
        int[][] meant = {{R.attr.elvShowPanelOnScroll, R.attr.elvPanelLayout},
                {R.attr.gclColumnSpacing, R.attr.gclColumnNum, R.attr.gclCellLayout, R.attr.gclFixedChildHeight},
                {R.attr.pvLevelDrawable}, {R.attr.cpvColor, R.attr.cpvStrokeWidth}};
        // The outer index picks a view's styleable and the inner index is the position its code
        // reads, so the message "i/k" pinpoints a mismatch.
        for (int i = 0; i < meant.length; i++) {
            assertEquals(meant[i].length, indexed[i].length);
            for (int k = 0; k < meant[i].length; k++) {
                assertEquals(i + "/" + k, meant[i][k], indexed[i][k]);
            }
        }

        Context activity = RuntimeEnvironment.getApplication();
        float density = activity.getResources().getDisplayMetrics().density;
        View detail = View.inflate(activity, R.layout.cell_image_detail, null);
        GridCellLayout grid = find(detail, GridCellLayout.class).get(0);
        // The detail cell layout is expected to hold exactly four grid children.
        assertEquals(4, grid.getChildCount());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, width, grid.getMeasuredHeight());
        View first = grid.getChildAt(0);
        assertTrue(first.getWidth() > 0);
        // When measured at the screen's width with unbounded height, the cells come out square.
        assertEquals(first.getWidth(), first.getHeight());
        // The gap between the first cell's right edge and the second cell's left edge is 4 dp
        // rounded to pixels, which is 8 px at density 2.
        assertEquals(Math.round(4 * density), grid.getChildAt(1).getLeft() - first.getRight());

        TypedArray a = activity.obtainStyledAttributes(attrsIn(activity, R.layout.refresh_header,
                ProgressView.class.getName()), me.ixvelin.single.R.styleable.ProgressView);
        // Index 0 of the ProgressView styleable is the level drawable, as the table above pins
        // down.
        assertEquals(R.drawable.refresh_progress, a.getResourceId(0, 0));
        a.recycle();
        a = activity.obtainStyledAttributes(attrsIn(activity, R.layout.dialog_download,
                CircleProgressView.class.getName()), me.ixvelin.single.R.styleable.CircleProgressView);
        // Index 0 of CircleProgressView is read as the color and index 1 as the stroke width,
        // which must come to 4 dp in pixels.
        assertEquals(0xff2196f3, a.getColor(0, 0));
        assertEquals(Math.round(4 * density), a.getDimensionPixelSize(1, 0));
        a.recycle();
    }
}
