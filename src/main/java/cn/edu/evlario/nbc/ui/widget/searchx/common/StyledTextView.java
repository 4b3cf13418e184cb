/*
 * A text view that shows a string and colours one matched range of it with the primary colour, or
 * shows the plain text when the range is missing or empty.
 */
package cn.edu.evlario.nbc.ui.widget.searchx.common;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.edu.evlario.nbc.R;

/**
 * 搜索结果标题：把命中关键词的一段用主题色标出。
 */
public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param matchStart 命中起点（含），小于 0 表示不标
     * @param matchEnd   命中终点（不含）
     */
    public void setTextAndStyle(String text, int matchStart, int matchEnd) {
        if (text == null) {
            text = "";
        }
        // Clamping the end keeps the span inside the text: for "abc" with range 1 to 10 the end
        // becomes 3, so "bc" is coloured.
        int end = Math.min(matchEnd, text.length());
        // A negative start, or a range left empty after clamping (start 3 on "abc"), falls back to
        // plain text rather than handing setSpan an invalid range.
        if (matchStart < 0 || matchStart >= end) {
            setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),
                matchStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
    }
}
