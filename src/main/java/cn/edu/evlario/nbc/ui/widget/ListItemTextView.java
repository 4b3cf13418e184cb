/*
 * Builds a horizontal profile row with three parts: a grey title at least 80 dp wide, a black
 * single-line detail that fills the remaining width and ends in an ellipsis, and a "›" arrow
 * hidden by default. Defaults for padding, minimum height and background apply only where XML left
 * them unset. XML attributes from the ListItemTextView styleable then set the title, detail and
 * arrow. Setters and getters change the texts and arrow later, and getDetailTextView hands out the
 * detail view itself for further styling.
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
 * 资料页的一行：左边标题，右边内容，可选的右箭头（默认不显示）。
 * 标题取 app:liv_title（或 android:text），内容取 app:liv_detail，箭头 app:liv_arrow_visible。
 */
public class ListItemTextView extends LinearLayout {

    private final TextView titleView;
    private final TextView detailView;
    private final TextView arrowView;

    public ListItemTextView(Context context) {
        this(context, null);
    }

    public ListItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padH = dp(16);
        int padV = dp(14);
        // As in the settings row, defaults apply only when both left and top padding are 0.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            setPadding(padH, padV, padH, padV);
        }
        setMinimumHeight(dp(50));
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.rce_selector_list_item);
        }

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(getResources().getColor(R.color.color_gray_text));
        // The minimum width lets details in stacked rows start at the same x whenever each title
        // is narrower than 80 dp.
        titleView.setMinWidth(dp(80));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        detailView = new TextView(context);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        detailView.setTextColor(getResources().getColor(R.color.rce_text_black));
        detailView.setSingleLine(true);
        detailView.setEllipsize(TextUtils.TruncateAt.END);
        // The detail, not the title, takes the spare width here. A long detail is therefore
        // ellipsized instead of pushing the arrow out.
        LayoutParams detailLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        detailLp.leftMargin = dp(12);
        addView(detailView, detailLp);

        arrowView = new TextView(context);
        arrowView.setText("›");
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrowView.setTextColor(getResources().getColor(R.color.color_gray_text));
        // The arrow is hidden before any attributes are read, so rows built from code with no
        // AttributeSet show no arrow.
        arrowView.setVisibility(GONE);
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = dp(8);
        addView(arrowView, arrowLp);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemTextView);
            CharSequence title = a.getText(R.styleable.ListItemTextView_liv_title);
            if (title == null) {
                title = a.getText(R.styleable.ListItemTextView_android_text);
            }
            titleView.setText(title);
            detailView.setText(a.getText(R.styleable.ListItemTextView_liv_detail));
            // The arrow default is false here, the opposite of ListItemCommonTextView.
            arrowView.setVisibility(a.getBoolean(R.styleable.ListItemTextView_liv_arrow_visible, false) ? VISIBLE : GONE);
            a.recycle();
        }
    }

    /**
     * Rounds to nearest: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    /** 内容文字，不为 null。 */
    public String getDetail() {
        // Maps a null text to "" so callers can compare the result without a null check; an unset
        // detail also yields "".
        return detailView.getText() == null ? "" : detailView.getText().toString();
    }

    public TextView getDetailTextView() {
        return detailView;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; INVISIBLE still reserves the arrow's width and its 8
     * dp margin.
     */
    public void setArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }
}
