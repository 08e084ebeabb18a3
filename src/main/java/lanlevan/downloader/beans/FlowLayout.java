/*
 * ViewGroup that places children left to right and wraps to a new line when the next child,
 * margins included, would pass the inner width. onMeasure measures every child, splits them into
 * rows and stores each row's views and tallest height; onLayout then places the rows from those
 * stored lists, so it depends on a measure pass having run first.
 */
package lanlevan.downloader.beans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private List<List<View>> mLineViews = new ArrayList<>();//保存所有行views
    private List<Integer> mLineHeight = new ArrayList<>();//保存每行的行高

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rows are rebuilt on every measure, so rows from an earlier pass never reach onLayout.
        mLineViews.clear();
        mLineHeight.clear();

        //获取ViewGroup的测量模式和最大宽高
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width left for children after horizontal padding; this is the wrap threshold.
        int widthMax = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMax = MeasureSpec.getSize(heightMeasureSpec);

        int width_ret = 0 - getPaddingLeft() - getPaddingRight();
        int height_ret = getPaddingTop() + getPaddingBottom();

        int lineWidth = 0;//当前行已占用的宽度
        int lineHeight = 0;//当前行最大的行高
        List<View> lineViews = new ArrayList<>();//当前行的views
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            //这里会触发onMeasure方法
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Example with 300 available: widths 120, 120 and 100 give rows of 240 and 100, since
            // 240 + 100 = 340 exceeds 300. A child already too wide at the start of a row first
            // closes an empty row of height 0.
            if (lineWidth + childWidth > widthMax) {//换行
                // Once any row wraps, the measured width is at least the full available width.
                width_ret = Math.max(lineWidth, widthMax);
                height_ret += lineHeight;
                mLineHeight.add(lineHeight);//记录行高
                mLineViews.add(lineViews);
                lineWidth = childWidth;
                lineHeight = childHeight;
                lineViews = new ArrayList<>();
                lineViews.add(child);
            } else {//未换行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                lineViews.add(child);
            }
            // The row still being filled is only stored when the last child is reached; with no
            // children no rows are stored.
            if (i == childCount - 1) {//处理最后一行的情况
                mLineViews.add(lineViews);
                width_ret = Math.max(lineWidth, width_ret);
                height_ret += lineHeight;
                mLineHeight.add(lineHeight);
            }
        }
        // Exact in both directions: the children are still measured and placed in lines above,
        // and the view takes the given size, padding included.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width_ret = MeasureSpec.getSize(widthMeasureSpec);
            height_ret = heightMax;
        }
        setMeasuredDimension(width_ret, height_ret);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int linesCount = mLineViews.size();
        for (int i = 0; i < linesCount; i++) {
            int lineHeight = mLineHeight.get(i);
            List<View> views = mLineViews.get(i);
            int viewsCount = views.size();
            for (int j = 0; j < viewsCount; j++) {
                View child = views.get(j);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                // Each child starts at the running left edge plus its own left margin, and the
                // edge then moves past its width and both margins, matching the widths summed in
                // onMeasure.
                int originL = left + params.leftMargin;
                int originT = top + params.topMargin;
                int originR = originL + child.getMeasuredWidth();
                int originB = originT + child.getMeasuredHeight();
                child.layout(originL, originT, originR, originB);
                left += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
            left = getPaddingLeft();
            // Rows stack by their stored height, which already includes the tallest child's
            // vertical margins.
            top += lineHeight;
        }
    }

    /**
     * 使ViewGroup支持LayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get margin params, which the casts in onMeasure and onLayout
        // depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
