/*
 * Exercises the custom list widgets on a bare activity, using a clock that advances a quarter
 * second before each synthetic touch so every gesture has increasing event times. The tests cover
 * a list inflated without attributes that must still report scrolling, a grid with columns but no
 * cells, and an emoticon span whose drawable cannot load. They also check the scroll bar panel's
 * row lookup, the album grid's layout inside its padding and its shadow, and a parallax header
 * that stretches on a pull past the top and returns on release. The last two check tap-to-position
 * mapping in a horizontally scrolled list and a loading wrapper taking a list's place in its
 * parent.
 */
package me.ixvelin.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import me.ixvelin.single.ui.framework.baselistview.CustomListView;
import me.ixvelin.single.ui.framework.baselistview.ExtendedListView;
import me.ixvelin.single.ui.framework.baselistview.GridCellLayout;
import me.ixvelin.single.ui.framework.baselistview.LoadingLayout;
import me.ixvelin.single.ui.framework.emoticon.EmoticonSpan;
import me.ixvelin.single.ui.image.CacheableImageView;
import me.ixvelin.single.ui.view.MixAlbumImageTextViewGroup;
import me.ixvelin.single.ui.view.parallax.HorizontalListView;
import me.ixvelin.single.ui.view.parallax.ParallaxListView;
import me.ixvelin.single5.R;

/** The list widgets' rules: parallax stretch and return, horizontal tap position, the loading wrap. */
public class WidgetsTest extends AppTestBase {

    private Activity activity;
    /**
     * The timestamp for synthetic events; it starts at the uptime when each test begins, and touch
     * advances it before every event.
     */
    private long time;

    @Before
    public void setUp() {
        // A plain Activity rather than the app's, so each widget is measured with nothing else on
        // screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        time = SystemClock.uptimeMillis();
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void widgetsFromLayoutsOrCodeMeasureScrollAndDraw() throws Exception {
        // inflated from a layout, with a null scroll listener before a real one
        CustomListView list = (CustomListView) LayoutInflater.from(activity)
                .createView(CustomListView.class.getName(), null, Robolectric.buildAttributeSet().build());
        final int[] scrolled = {0};
        // Passing null first must not crash, and the real listener then takes its place.
        list.setOnScrollListener(null);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                scrolled[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(40, "row")));
        activity.setContentView(list);
        waitFor("the rows", () -> list.getChildCount() > 0);
        // Laying out the rows calls onScroll at least once, which shows the listener set after
        // null is the one that is called.
        assertTrue(scrolled[0] > 0);

        // columns set from code, with no cell layout
        GridCellLayout grid = new GridCellLayout(activity);
        grid.setColumnNum(3);
        // With zero cells, measuring and laying out a 300 px wide grid of 3 columns must still
        // succeed.
        grid.measure(exactly(300), exactly(100));
        grid.layout(0, 0, 300, 100);
        assertEquals(0, grid.getChildCount());

        // an emoticon whose drawable can't be loaded
        EmoticonSpan span = new EmoticonSpan(activity, 0, 20);
        Paint paint = new Paint();
        // Resource id 0 cannot be loaded, yet the reported width is still the size of 20 passed to
        // the constructor.
        assertEquals(20, span.getSize(paint, "[x]", 0, 3, null));
        // Drawing without a loaded drawable must not throw.
        span.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)), "[x]", 0, 3, 0, 0, 30, 40, paint);
    }

    @Test
    public void scrollBarPanelSitsBelowItsTopMargin() {
        ExtendedListView list = new ExtendedListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.elvShowPanelOnScroll, "true").build());
        View panel = new View(activity);
        panel.setLayoutParams(new AbsListView.LayoutParams(10, 20));
        list.setScrollBarPanel(panel, 0, 500);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(50, "row")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Every row is 100 px tall, so the row under a point is its y divided by 100.
                row.setLayoutParams(new AbsListView.LayoutParams(300, 100));
                return row;
            }
        });
        final int[] under = {-1};
        list.setOnPositionChangedListener((view, position, panelView) -> under[0] = position);
        // A height of 1000 px shows ten rows of 100, which matches the ten visible rows passed to
        // onScroll below.
        list.measure(exactly(300), exactly(1000));
        list.layout(0, 0, 300, 1000);
        // at the top the panel's middle (10 px below the 0 px top margin) is over row 0
        list.onScroll(list, 0, 10, 50);
        assertEquals(0, under[0]);
    }

    @Test
    public void albumGridLaysOutInsideItsPaddingAndShadesItsLowerHalf() {
        View cell = View.inflate(activity, R.layout.cell_mix_album, null);
        MixAlbumImageTextViewGroup group = find(cell, MixAlbumImageTextViewGroup.class).get(0);
        // 10 px padding left and right, 6 px on top and none below.
        group.setPadding(10, 6, 10, 0);
        JSONObject tag = new JSONObject();
        tag.put("displayType", "MixAlbumImageView");
        group.setTag(tag);
        // 220 px less 20 px of side padding leaves 200 px, or two 100 px columns, so child 3 sits
        // at left 10 + 100 = 110 and top 6 + 100 = 106, in the second column of the second row.
        group.measure(exactly(220), exactly(206));
        group.layout(0, 50, 220, 256);
        assertEquals(10, group.getChildAt(0).getLeft());
        assertEquals(6, group.getChildAt(0).getTop());
        assertEquals(110, group.getChildAt(3).getLeft());
        assertEquals(106, group.getChildAt(3).getTop());
        // Child 4 starts again at the left padding.
        assertEquals(10, group.getChildAt(4).getLeft());
        View shadow = group.findViewById(R.id.shadow);
        assertEquals(0, shadow.getLeft());
        // The shadow runs from 103, half of the 206 px height, down to 206 and starts at left 0,
        // so it covers the lower half of the group and ignores the padding.
        assertEquals(103, shadow.getTop());
        assertEquals(206, shadow.getBottom());
    }

    // sends one touch event to the view, each a quarter second after the last
    private void touch(View v, int action, float x, float y) {
        time += 250;
        // Down time and event time are both the current clock, with no modifier keys set.
        MotionEvent ev = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pullingPastTheTopStretchesTheHeaderImageAndReleaseBringsItBack() {
        ParallaxListView list = new ParallaxListView(activity);
        View header = View.inflate(activity, R.layout.test_image_detail_largeimage, null);
        CacheableImageView image = (CacheableImageView) header.findViewById(R.id.image);
        image.layoutEnabled = true;
        list.addParallaxHeader(header);
        list.setParallaxView(image);
        int height = image.getLayoutParams().height;
        // The image's declared layout height is the height it must return to after a stretch.
        list.parallaxHeight = height;
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, java.util.Collections.nCopies(40, "row")));
        activity.setContentView(list);
        // Waits for the first layout to give the image its declared height, so the later
        // comparisons start from a known base.
        waitFor("the list laid out", () -> image.getHeight() == height);

        touch(list, MotionEvent.ACTION_DOWN, 100, 100);
        // Moves in 40 px steps from 140 to 400, pulling 300 px down from the touch at 100 while
        // the list is at its top.
        for (int y = 140; y <= 400; y += 40) {
            touch(list, MotionEvent.ACTION_MOVE, 100, y);
        }
        waitFor("the stretched image", () -> image.getHeight() > height);
        touch(list, MotionEvent.ACTION_UP, 100, 400);
        // The image comes back over time, hence the wait, and its layout params must also end at
        // the original height.
        waitFor("the image back at its height", () -> image.getHeight() == height);
        assertEquals(height, image.getLayoutParams().height);
    }

    @Test
    public void tapGivesThePositionOfTheRowUnderTheFingerAlsoWhenScrolled() {
        HorizontalListView list = new HorizontalListView(activity, null);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 5;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                // Each row is 100 by 50, so row n spans x = 100n to 100n + 100, and five rows
                // cover 500 px in a 250 px list.
                row.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                return row;
            }
        });
        final int[] clicked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        activity.setContentView(list, new ViewGroup.LayoutParams(250, 50));
        // A left edge of 400 for child 4 confirms that all five rows are laid out side by side.
        waitFor("the rows laid out", () -> list.getWidth() == 250 && list.getChildAt(4).getLeft() == 400);

        touch(list, MotionEvent.ACTION_DOWN, 150, 25);
        touch(list, MotionEvent.ACTION_UP, 150, 25);
        // x = 150 lies in row 1, which spans 100 to 200 while the list is unscrolled.
        assertEquals(1, clicked[0]);

        // An extra second separates the drag below from the tap before it.
        time += 1000;
        touch(list, MotionEvent.ACTION_DOWN, 200, 25);
        touch(list, MotionEvent.ACTION_MOVE, 150, 25);
        touch(list, MotionEvent.ACTION_MOVE, 80, 25);
        touch(list, MotionEvent.ACTION_UP, 80, 25);
        // The finger moved 120 px left, from 200 to 80, so the content scrolls 120 px.
        assertEquals(120, list.getScrollX());
        touch(list, MotionEvent.ACTION_DOWN, 110, 25);
        touch(list, MotionEvent.ACTION_UP, 110, 25);
        // x = 110 plus the 120 px scroll is 230, which lies inside row 2 (200 to 300), so the
        // position takes the scroll into account.
        assertEquals(2, clicked[0]);
    }

    @Test
    public void wrapPutsTheLoadingLayoutInTheListsPlaceWithItsParams() {
        LinearLayout parent = new LinearLayout(activity);
        parent.addView(new View(activity));
        ListView list = new ListView(activity);
        // -1 is MATCH_PARENT; a height of 0 with weight 1 lets the list take the leftover space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1f);
        parent.addView(list, params);
        parent.addView(new View(activity));
        LoadingLayout layout = LoadingLayout.wrap(list);
        // Still three children: the wrapper takes the list's slot rather than being added
        // alongside it.
        assertEquals(3, parent.getChildCount());
        assertSame(layout, parent.getChildAt(1));
        // The very same params object moves to the wrapper, so the weight is kept.
        assertSame(params, layout.getLayoutParams());
        assertSame(layout, list.getParent());
        // The list now fills its wrapper, with MATCH_PARENT in both directions.
        assertTrue(list.getLayoutParams().width == -1 && list.getLayoutParams().height == -1);
    }
}
