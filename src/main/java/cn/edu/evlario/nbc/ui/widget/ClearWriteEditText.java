/*
 * Compound field: a horizontal LinearLayout holding a weighted EditText and a clear button, shown
 * only while the input has focus and text and the widget is enabled. The constructor builds both
 * children and copies a fixed set of standard XML attributes onto the EditText. It then installs
 * the one text watcher and the focus listener that keep the clear button in step. Because this
 * takes the EditText's own focus listener, outside code registers through addOnFocusChangeListener
 * and addTextClearListener. Both callbacks report this container, not the inner EditText, and
 * subclasses reach editText, clearView and dp directly.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.edu.evlario.nbc.R;

/**
 * 带清除按钮的输入框：一个 EditText 加右侧的"×"，有内容且获得焦点时显示"×"。
 * 布局里可用 android:hint、android:text、android:inputType、android:maxLength、android:textSize、
 * android:imeOptions。getText() 返回 String。
 */
public class ClearWriteEditText extends LinearLayout {

    public interface OnTextClearListener {
        void onTextClear(View v);
    }

    /**
     * obtainStyledAttributes expects the attribute array in ascending order, so the ids are sorted
     * and then looked up by value through indexOf, not by their listed order.
     */
    private static final int[] ATTRS = sorted(new int[]{
            android.R.attr.hint, android.R.attr.text, android.R.attr.inputType,
            android.R.attr.maxLength, android.R.attr.textSize, android.R.attr.imeOptions});

    protected final EditText editText;
    protected final TextView clearView;
    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    private final List<View.OnFocusChangeListener> focusListeners = new ArrayList<>();
    private final List<OnTextClearListener> clearListeners = new ArrayList<>();

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setId(View.generateViewId());
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextColor(getResources().getColor(R.color.rce_text_black));
        editText.setHintTextColor(getResources().getColor(R.color.color_gray_text));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setPadding(0, dp(8), 0, dp(8));
        // Width 0 with weight 1 lets the EditText take all the space the fixed 32dp clear button
        // leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearView = new TextView(context);
        clearView.setText("×");
        clearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        clearView.setTextColor(Color.GRAY);
        clearView.setGravity(Gravity.CENTER);
        clearView.setContentDescription(context.getString(R.string.rce_clear));
        // Stays hidden until updateClearVisibility sees focus and text.
        clearView.setVisibility(GONE);
        addView(clearView, new LayoutParams(dp(32), dp(32)));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = a.getText(indexOf(android.R.attr.hint));
            if (hint != null) {
                editText.setHint(hint);
            }
            CharSequence text = a.getText(indexOf(android.R.attr.text));
            if (text != null) {
                editText.setText(text);
            }
            // -1 means the attribute was not set in XML, so the EditText keeps its current input
            // type.
            int inputType = a.getInt(indexOf(android.R.attr.inputType), -1);
            if (inputType != -1) {
                editText.setInputType(inputType);
            }
            int maxLength = a.getInt(indexOf(android.R.attr.maxLength), -1);
            // Only a positive length installs a filter, and setFilters replaces every filter the
            // EditText had.
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            // Read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling the size
            // twice.
            int textSize = a.getDimensionPixelSize(indexOf(android.R.attr.textSize), -1);
            if (textSize > 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // IME_NULL (0) is the default, so an explicit imeOptions value of 0 leaves the
            // EditText unchanged.
            int ime = a.getInt(indexOf(android.R.attr.imeOptions), EditorInfo.IME_NULL);
            if (ime != EditorInfo.IME_NULL) {
                editText.setImeOptions(ime);
            }
            // The TypedArray is recycled after every read and must not be used after this.
            a.recycle();
        }

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires onTextChanged, which hides the clear button before the
                // listeners run.
                editText.setText("");
                // Iterates over a copy, so a listener can add listeners during the callback
                // without a ConcurrentModificationException.
                for (OnTextClearListener l : new ArrayList<>(clearListeners)) {
                    l.onTextClear(ClearWriteEditText.this);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Updated first, so listeners see a button state that matches the new focus.
                updateClearVisibility();
                for (OnFocusChangeListener l : new ArrayList<>(focusListeners)) {
                    l.onFocusChange(ClearWriteEditText.this, hasFocus);
                }
            }
        });
    }

    private static int[] sorted(int[] ids) {
        int[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }

    /**
     * Returns the attribute's position in the sorted ATTRS; every caller passes one of the six
     * ids, so -1 is not reached.
     */
    private static int indexOf(int attr) {
        for (int i = 0; i < ATTRS.length; i++) {
            if (ATTRS[i] == attr) {
                return i;
            }
        }
        return -1;
    }

    protected int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, dp(8) = 8 × 2.75 + 0.5 = 22.5, truncated
        // to 22.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void updateClearVisibility() {
        // A disabled field holding text, or an unfocused one, shows no clear button.
        boolean show = editText.hasFocus() && editText.length() > 0 && isEnabled();
        clearView.setVisibility(show ? VISIBLE : GONE);
    }

    /** 输入的文字，不为 null。 */
    public String getText() {
        // Never returns null, so callers can trim or compare the result without checks.
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text == null ? "" : text);
        // null is stored as an empty string, and the cursor moves to the end only when there is
        // text.
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(editText.length());
        }
    }

    /** 文字大小（sp）。 */
    public void setTextSize(int sp) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setSelection(int index) {
        // Clamps into 0..length: with 4 characters, 10 becomes 4 and -3 becomes 0, where
        // EditText.setSelection alone would throw IndexOutOfBoundsException.
        editText.setSelection(Math.max(0, Math.min(index, editText.length())));
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void addTextClearListener(OnTextClearListener listener) {
        if (listener != null) {
            clearListeners.add(listener);
        }
    }

    /** 输入框获得或失去焦点时回调，回调里的 View 是本控件。 */
    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        if (listener != null) {
            focusListeners.add(listener);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner EditText is enabled separately, because a parent's enabled state does not pass
        // to its children.
        editText.setEnabled(enabled);
        updateClearVisibility();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the container go straight to the EditText, so requestFocus() places
        // the cursor in the input.
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean hasFocus() {
        // Reports only the input's focus, the same check updateClearVisibility uses.
        return editText.hasFocus();
    }
}
