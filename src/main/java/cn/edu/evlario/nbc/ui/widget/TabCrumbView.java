/*
 * Builds a horizontally scrolling row of tappable pieces inside one LinearLayout container.
 * setRootPiece clears the row and adds one piece. addPiece appends a piece made of a 6 dp dot and
 * a label, binding the given object to its click, which is forwarded to the listener. getPieceView
 * looks pieces up by index, and scrollToChildByPosition uses it to bring a piece into view after
 * the next layout pass.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 横向可滚动的一排标签（如多个企业）。每个标签是一个 ViewGroup：第 0 个子视图是小圆点，第 1 个是文字。
 * 点击标签回调它带的对象。
 */
public class TabCrumbView extends HorizontalScrollView {

    public interface OnPieceClickListener {
        void onPieceClick(Object obj);
    }

    /** 标签带的数据：名称和下标。 */
    public static class CrumbNode {
        public final String name;
        public final int id;

        public CrumbNode(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    private final LinearLayout container;
    /**
     * Read at click time, so it may be set after the pieces are added.
     */
    private OnPieceClickListener listener;

    public TabCrumbView(Context context) {
        this(context, null);
    }

    public TabCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // HorizontalScrollView takes a single direct child, so every piece goes into this
        // container.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** 清空后放第一个标签。 */
    public void setRootPiece(String name, Object obj) {
        container.removeAllViews();
        addPiece(name, obj);
    }

    public void addPiece(String name, final Object obj) {
        Context context = getContext();
        // Density is cast to int before any multiplying. At density 2.625 this gives 2, so the 12
        // dp padding becomes 24 px.
        int dp = (int) getResources().getDisplayMetrics().density;
        LinearLayout piece = new LinearLayout(context);
        piece.setOrientation(LinearLayout.HORIZONTAL);
        piece.setGravity(Gravity.CENTER_VERTICAL);
        piece.setPadding(12 * dp, 10 * dp, 12 * dp, 10 * dp);

        View dot = new View(context);
        dot.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(6 * dp, 6 * dp);
        dotLp.rightMargin = 6 * dp;
        piece.addView(dot, dotLp);

        TextView text = new TextView(context);
        text.setText(name);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(getResources().getColor(R.color.color_gray_text));
        piece.addView(text);

        // obj is captured per piece, so each piece reports its own object, which may be null.
        piece.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPieceClick(obj);
                }
            }
        });
        container.addView(piece);
    }

    public void setOnPieceClickListener(OnPieceClickListener listener) {
        this.listener = listener;
    }

    /** 第 index 个标签，不存在时为 null。 */
    public View getPieceView(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < container.getChildCount() ? container.getChildAt(index) : null;
    }

    /** 滚动到让第 position 个标签可见。 */
    public void scrollToChildByPosition(final int position) {
        final View child = getPieceView(position);
        if (child == null) {
            return;
        }
        // Posting defers the reads until after pending layout, so a piece added just before this
        // call has real left and right values.
        post(new Runnable() {
            @Override
            public void run() {
                int left = child.getLeft();
                int right = child.getRight();
                // A piece starting left of the visible area is aligned to the left edge; one
                // ending past the right edge is aligned to the right edge; otherwise nothing
                // scrolls. Example: width 300, scrollX 0 and a piece spanning 250..400 scroll to
                // 100.
                if (left < getScrollX()) {
                    smoothScrollTo(left, 0);
                } else if (right > getScrollX() + getWidth()) {
                    smoothScrollTo(right - getWidth(), 0);
                }
            }
        });
    }
}
