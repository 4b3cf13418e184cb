/*
 * Treats a drag as blocked when it moves toward the unloaded side while the current page is
 * already at the limit set by setRealLeftPosition or setRealRightPosition. onTouchEvent swallows
 * blocked moves. onInterceptTouchEvent takes a blocked move from the child only when it passes the
 * touch slop and the child cannot scroll that way. Both methods record the down position in downX,
 * which isBlocked measures against.
 */
package cn.edu.evlario.nbc.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 可限制拖动范围的 ViewPager。
 * 预览页把消息放在一个很大的列表中间，两侧是尚未加载的空位；
 * setRealLeftPosition/setRealRightPosition 给出已加载内容的左右边界，
 * 到达边界后不能再向空位一侧拖动。setScrollEnabled(false) 则完全禁止滑动。
 */
public class ControlDragViewPager extends ViewPager {

    /**
     * Means there is no boundary on that side; both sides start this way.
     */
    private static final int NO_LIMIT = -1;

    private boolean scrollEnabled = true;
    private int realLeftPosition = NO_LIMIT;
    private int realRightPosition = NO_LIMIT;
    private float downX;

    public ControlDragViewPager(Context context) {
        super(context);
    }

    public ControlDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pos       已加载内容的最左位置
     * @param initStart 起始消息所在位置，左边界不会越过它
     */
    public void setRealLeftPosition(int pos, int initStart) {
        // Example: pos 12 with initStart 10 gives a left limit of 10.
        realLeftPosition = Math.min(pos, initStart);
    }

    /**
     * @param pos       已加载内容的最右位置
     * @param initStart 起始消息所在位置，右边界不会小于它
     */
    public void setRealRightPosition(int pos, int initStart) {
        realRightPosition = Math.max(pos, initStart);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            // With scrolling off, no touch is intercepted or handled, so children still get every
            // event.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (isBlocked(ev)) {
            // 向空位一侧的拖动由这里吞掉，页面不会把它当成点击；页面自己还能滚动时仍交给页面
            float dx = ev.getX() - downX;
            return Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && !canScroll(this, false, (int) dx, (int) ev.getX(), (int) ev.getY());
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指操作时 ViewPager 偶尔会抛出 pointerIndex out of range
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (isBlocked(ev)) {
            // A blocked move is consumed so the pager does not drag past the limit.
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 当前页已在边界上且手指向空位一侧拖动时返回 true
     */
    private boolean isBlocked(MotionEvent ev) {
        // Only moves can be blocked; down and up always reach the normal handling. Example: with a
        // left limit of 5 on page 5, a finger 20 px to the right of downX is blocked, while on
        // page 6 it is not.
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float dx = ev.getX() - downX;
        int current = getCurrentItem();
        // 手指右移 → 翻到前一页（更小的位置）
        if (dx > 0 && realLeftPosition != NO_LIMIT && current <= realLeftPosition) {
            return true;
        }
        // 手指左移 → 翻到后一页
        return dx < 0 && realRightPosition != NO_LIMIT && current >= realRightPosition;
    }
}
