/*
 * Lays out up to columnNum copies of one cell layout side by side in a single row, splitting the
 * width evenly with fixed spacing between cells. The cells are inflated from attributes or by
 * setColumnNum, which also estimates the column width from the display width. onMeasure then
 * replaces that estimate with a width derived from the measured width. It sizes each cell, square
 * when fixedChildHeight is set, and records cellHeight, which onLayout uses to place every cell at
 * the top padding. Children beyond columnNum are neither measured nor placed.
 */
package me.ixvelin.single.ui.framework.baselistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import me.ixvelin.single.ui.framework.UiConfig;

public class GridCellLayout extends ViewGroup {

    private int columnNum;

    private int columnSpacing;

    private int columnWidth;

    private int itemLayoutRes;

    private boolean fixedChildHeight;

    private int cellHeight;

    public GridCellLayout(Context context) {
        super(context);
    }

    public GridCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    
    
    public GridCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                me.ixvelin.single.R.styleable.GridCellLayout);

        // gclColumnNum is the column count, gclColumnSpacing the spacing in pixels and gclCellLayout
        // the cell layout. gclFixedChildHeight makes cells square and defaults to true.
        columnNum = a.getInt(me.ixvelin.single.R.styleable.GridCellLayout_gclColumnNum, 0);
        columnSpacing = a.getDimensionPixelSize(me.ixvelin.single.R.styleable.GridCellLayout_gclColumnSpacing, 0);
        itemLayoutRes = a.getResourceId(me.ixvelin.single.R.styleable.GridCellLayout_gclCellLayout, 0);
        
        fixedChildHeight = a.getBoolean(me.ixvelin.single.R.styleable.GridCellLayout_gclFixedChildHeight, true);
        // Cells are inflated only when both the column count and the layout are set. The width
        // estimate uses the screen width: 1080 pixels, no padding, 3 columns and 30 spacing give
        // (1080 - 60) / 3 = 340.
        if (columnNum > 0 && itemLayoutRes != 0) {
            for (int i = 0; i < columnNum; i++) {
                inflate(context, itemLayoutRes, this);
            }
            columnWidth = (getResources().getDisplayMetrics().widthPixels - getPaddingLeft()
                    - getPaddingRight() - (columnNum - 1) * columnSpacing) / columnNum;
        }

        a.recycle();
    }

    /**
     * Resizes the view with the given id inside each cell by editing its layout params in place.
     * Cells without such a view are skipped, and the sizes take effect on the next layout pass.
     */
    public void setChildViewSize(int width, int height, int viewId) {

        int count = getChildCount();
        for (int i = 0; i < count; i++) {

            View v = getChildAt(i).findViewById(viewId);
            if (v != null) {

                v.getLayoutParams().height = height;
                v.getLayoutParams().width = width;

            }
        }
    }

    public int getCellHeight() {

        return cellHeight;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public int getColumnWidth() {
        return columnWidth;
    }
    
    /**
     * Extra height added below the cells when onMeasure fixes its own height; subclasses may
     * override it, and by default it is the column spacing.
     */
    protected int getHeightAppendMargin(){
        return columnSpacing;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int pos = 0;
        int count = Math.min(columnNum, getChildCount());
        // When the shared UiConfig has layout disabled, children keep their previous positions.
        if (!UiConfig.getInstance().isLayoutDisabled()) {
            // children are laid out in a single row
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);

                // pos is always 0, so each cell starts at paddingLeft + i * (columnWidth +
                // columnSpacing); with 340 and 30 the cells begin at 0, 370 and 740.
                int left = columnWidth * i + (i + pos) * columnSpacing + getPaddingLeft();
                int top = getPaddingTop();

                view.layout(left, top, left + columnWidth, top + cellHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without columns only the default ViewGroup measurement is kept, as with the
        // single-argument constructor, which reads no attributes.
        if (columnNum == 0) {
            return;
        }

        int contentWidth = getMeasuredWidth();
        int childWidth = (contentWidth - getPaddingLeft() - getPaddingRight() - (columnNum - 1)
                * columnSpacing) / columnNum;

        int childSpecw = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY);
        int childSpecH;
        if (fixedChildHeight) {
            // Fixed cells use the child width as an exact height, which makes them square.
            childSpecH = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY);
        } else {
            childSpecH = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
        }
        int count = Math.min(columnNum, getChildCount());
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            LayoutParams params = view.getLayoutParams();

            // childSpecH is not reset per child, so a cell with a positive fixed height also sets
            // the height spec for every later cell.
            if (params != null && params.height > 0) {
                childSpecH = View.MeasureSpec.makeMeasureSpec(params.height,
                        View.MeasureSpec.EXACTLY);
            }

            // A cell whose measured width already matches is not measured again, so its height
            // stays from the earlier pass.
            if (view.getMeasuredWidth() != childWidth) {
                view.measure(childSpecw, childSpecH);
            }

            // cellHeight ends up as the measured height of the last cell in this loop.
            cellHeight = view.getMeasuredHeight();

        }

        columnWidth = childWidth;

        // When the default measurement yields zero height, the view measures itself again with an
        // exact height of the cell height plus the append margin and the vertical padding,
        // re-entering onMeasure with that height.
        if (getMeasuredHeight() == 0) {
            measure(widthMeasureSpec,
                    View.MeasureSpec.makeMeasureSpec(cellHeight + getHeightAppendMargin() + getPaddingBottom()
                            + getPaddingTop(), View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
        // Existing cells are removed first, so per-cell changes such as those from
        // setChildViewSize are lost.
        removeAllViews();
        if (this.columnNum > 0 && itemLayoutRes != 0) {
            for (int i = 0; i < this.columnNum; i++) {
                inflate(getContext(), itemLayoutRes, this);
            }
            columnWidth = (getResources().getDisplayMetrics().widthPixels - getPaddingLeft()
                    - getPaddingRight() - (this.columnNum - 1) * columnSpacing) / this.columnNum;
        }

    }

}
