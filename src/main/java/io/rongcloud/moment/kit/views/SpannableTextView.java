/*
 * Builds its text in a private SpannableStringBuilder and copies it into the view only when show()
 * runs, so addString and addSpannableString edit the buffer and the caller decides when to render;
 * replace renders by itself. Each clickable piece gets its own ClickableSpan that paints it in the
 * given colour without underline and calls the listener. Callers can keep a span to look up its
 * range later and replace its text. Taps reach the spans through LinkMovementMethod; with
 * intercept off, a touch on no clickable span returns false so the parent can handle it.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose text is built piece by piece: plain pieces with addString, coloured clickable
 * pieces with addSpannableString; show() displays the result. A tap outside the clickable pieces
 * is passed on to the parent unless setIntercept(true).
 */
public class SpannableTextView extends AppCompatTextView {

    public interface OnTextClickedListener {
        void onTextClicked(View textView);
    }

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Defaults to true, so every touch goes to the normal TextView handling unless
     * setIntercept(false) is called.
     */
    private boolean intercept = true;

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void clear() {
        builder.clear();
        // clearSpans drops any span still attached after the text is cleared, so old listeners are
        // not kept.
        builder.clearSpans();
    }

    public SpannableTextView addString(String text) {
        // Null is skipped, so no "null" text is appended.
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SpannableTextView addSpannableString(String text, int color, OnTextClickedListener listener) {
        return addSpannableString(text, color, listener, null);
    }

    /**
     * outSpan, when given, receives the clickable span made for text at index 0.
     */
    public SpannableTextView addSpannableString(String text, final int color, final OnTextClickedListener listener, ClickableSpan[] outSpan) {
        if (text == null) {
            // A null text becomes an empty piece whose zero-length span still exists and can be
            // found or replaced later.
            text = "";
        }
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onTextClicked(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colour and no underline are applied each time the span draws, overriding the
                // default link style.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later outside this span, so neighbouring pieces
        // do not merge.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (outSpan != null && outSpan.length > 0) {
            // The array hands the span back while the return value stays this for chaining.
            outSpan[0] = span;
        }
        return this;
    }

    public void show() {
        // LinkMovementMethod routes taps to ClickableSpan.onClick; highlight colour 0 hides the
        // pressed-link background.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(0);
        // The view gets a copy, so later builder edits are not visible until show() runs again.
        setText(new SpannableStringBuilder(builder), BufferType.SPANNABLE);
    }

    public int getSpanStart(ClickableSpan span) {
        // Positions are in the builder, which matches the shown text as of the last show().
        return builder.getSpanStart(span);
    }

    public int getSpanEnd(ClickableSpan span) {
        return builder.getSpanEnd(span);
    }

    /**
     * Replaces the text from start to end with text. A clickable piece that covered exactly that
     * range now covers the new text.
     */
    public void replace(String text, int start, int end) {
        if (text == null || start < 0 || end > builder.length() || start > end) {
            return;
        }
        // getSpans returns every span overlapping or touching the range; only one covering exactly
        // start..end is moved onto the new text.
        ClickableSpan[] spans = builder.getSpans(start, end, ClickableSpan.class);
        ClickableSpan kept = null;
        for (ClickableSpan s : spans) {
            if (builder.getSpanStart(s) == start && builder.getSpanEnd(s) == end) {
                kept = s;
                builder.removeSpan(s);
            }
        }
        // E.g. a span over 5..9 replaced by a 6-character text ends up covering 5..11.
        builder.replace(start, end, text);
        if (kept != null) {
            builder.setSpan(kept, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With intercept the normal TextView handling runs for every touch.
        if (intercept) {
            return super.onTouchEvent(event);
        }
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return false;
        }
        // Converts the touch point into text-layout coordinates by removing padding and adding
        // scroll.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] hit = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        // Returning false leaves the touch unconsumed so it falls through to the parent.
        if (hit.length == 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
