package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 高度可由调用方指定的 ViewPager（ViewPager 自己不会按页面内容撑开高度）。
 */
public class CustomViewPager extends ViewPager {

    private int currentPositionHeight;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 当前页的高度（px）；0 表示按布局参数测量。 */
    public void setCurrentPositionHeight(int height) {
        this.currentPositionHeight = Math.max(0, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentPositionHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentPositionHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
