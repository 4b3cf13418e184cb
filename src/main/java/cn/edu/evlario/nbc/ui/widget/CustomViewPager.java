/*
 * A ViewPager whose height follows its pages. onMeasure measures every child with unbounded height
 * and takes the tallest result. It then forces the larger of that and the caller's minimum as an
 * exact height. setCurrentPositionHeight stores the minimum and requests a new layout, so the next
 * measure pass uses it.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 按页面内容撑开高度的 ViewPager；调用方也可指定最小高度。
 */
public class CustomViewPager extends ViewPager {

    private int currentPositionHeight;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 最小高度（px）。 */
    public void setCurrentPositionHeight(int height) {
        // Negative input is stored as 0, which means no minimum.
        this.currentPositionHeight = Math.max(0, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 页面内容的高度（取各页中最高的），与指定高度取大者
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            // An UNSPECIFIED height lets each page report its natural height instead of being
            // limited by the pager's own spec.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }
        int height = Math.max(currentPositionHeight, contentHeight);
        // When both values are 0 (no pages and no minimum), the incoming spec passes through
        // unchanged. Example: pages of 300 and 420 px with a 500 px minimum give EXACTLY 500.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
