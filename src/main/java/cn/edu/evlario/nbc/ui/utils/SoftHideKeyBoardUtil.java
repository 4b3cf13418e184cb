/*
 * Works around adjustResize being ignored in full-screen layouts. assistActivity builds an
 * instance that stays alive only through the global-layout listener it registers on the first
 * child of android.R.id.content. Every layout pass measures the visible window frame and shrinks
 * or restores that child's height. It must be called after setContentView; if there is no child
 * yet or its params are not FrameLayout params, nothing is registered.
 */
package cn.edu.evlario.nbc.ui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（沉浸式状态栏）时 adjustResize 不起作用：软键盘弹出后把内容区高度缩到可见区域，
 * 收起后还原。
 */
public class SoftHideKeyBoardUtil {

    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;
    /**
     * The child's height on the first layout pass, reused as the restore height when the keyboard
     * closes.
     */
    private int contentHeight;
    private boolean isFirst = true;

    public static void assistActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (childOfContent == null || !(childOfContent.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            frameLayoutParams = null;
            return;
        }
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirst) {
                    contentHeight = childOfContent.getHeight();
                    isFirst = false;
                }
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Skipping an unchanged height matters because requestLayout below triggers another global
        // layout; without it each pass would schedule another. A non-positive height is ignored.
        if (usableHeightNow == usableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // More than a quarter of the root height missing counts as a keyboard. Example: root 2000
        // and visible bottom 1200 give a difference of 800 > 500, so the height becomes 1200. A
        // bottom of 1900 gives a difference of 100, so the height is restored.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 软键盘弹出
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            // 软键盘收起
            frameLayoutParams.height = contentHeight > 0 ? contentHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Remembered only after resizing, so the next pass compares against this value.
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // Uses the bottom rather than the height, so the area under the status bar, where content
        // is drawn, stays counted.
        return r.bottom;
    }
}
