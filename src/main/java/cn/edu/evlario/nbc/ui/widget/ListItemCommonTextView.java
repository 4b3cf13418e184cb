/*
 * Builds a horizontal settings row in code: a title that takes the spare width, a grey single-line
 * detail aligned to the end, and a "›" arrow. The constructor applies default padding, minimum
 * height and background only where XML left them unset. It then reads title, detail and arrow
 * visibility from the shared ListItemTextView styleable. setDetail and setDetailMaxWidth change
 * the detail afterwards.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 设置页的一行：左边标题，右边灰色的说明和右箭头。
 * 标题取 app:liv_title（或 android:text），说明取 app:liv_detail，箭头 app:liv_arrow_visible（默认显示）。
 */
public class ListItemCommonTextView extends LinearLayout {

    private final TextView titleView;
    private final TextView detailView;
    private final TextView arrowView;

    public ListItemCommonTextView(Context context) {
        this(context, null);
    }

    public ListItemCommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Defaults apply only when both left and top padding are 0, so XML padding on either of
        // those sides keeps the row's own padding.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            setPadding(dp(16), dp(14), dp(16), dp(14));
        }
        setMinimumHeight(dp(50));
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.rce_selector_list_item);
        }

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(getResources().getColor(R.color.rce_text_black));
        // Width 0 with weight 1 makes the title fill whatever the detail and arrow leave, which
        // pushes them to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detailView.setTextColor(getResources().getColor(R.color.color_gray_text));
        detailView.setSingleLine(true);
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        detailView.setGravity(Gravity.END);
        addView(detailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrowView = new TextView(context);
        arrowView.setText("›");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrowView.setTextColor(getResources().getColor(R.color.color_gray_text));
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = dp(8);
        addView(arrowView, arrowLp);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemTextView);
            CharSequence title = a.getText(R.styleable.ListItemTextView_liv_title);
            // liv_title wins and android:text is only a fallback; if both are missing the title is
            // set to null and shows no text.
            if (title == null) {
                title = a.getText(R.styleable.ListItemTextView_android_text);
            }
            titleView.setText(title);
            detailView.setText(a.getText(R.styleable.ListItemTextView_liv_detail));
            // Here the arrow defaults to visible, unlike ListItemTextView, where the same
            // attribute defaults to hidden.
            arrowView.setVisibility(a.getBoolean(R.styleable.ListItemTextView_liv_arrow_visible, true) ? VISIBLE : GONE);
            // Recycling returns the TypedArray for reuse, so it must come after every read from
            // it.
            a.recycle();
        }
    }

    /**
     * Converts dp to px, rounding to nearest: 16 dp at density 2.625 is 42.0, plus 0.5 gives 42.5,
     * which casts to 42 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    /** 说明文字的最大宽度（px），过长时以省略号结尾。 */
    public void setDetailMaxWidth(int maxWidth) {
        // The detail is wrap_content, so capping it keeps a long detail from taking the title's
        // room; the end ellipsis set in the constructor marks where it is cut.
        detailView.setMaxWidth(maxWidth);
    }
}
