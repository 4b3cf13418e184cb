/*
 * Builds a search bar by inflating its layout into this horizontal LinearLayout, then routes all
 * input through one TextWatcher and one editor-action listener. Typing, clearing and programmatic
 * setText all reach afterTextChanged. That callback shows or hides the clear icon, then reports
 * either onClearButtonClick (text blank after trimming) or onSearchStart(trimmed text). The
 * soft-keyboard search key or a hardware Enter press reports onSoftSearchKeyClick instead. The
 * listener can be set or replaced at any time; events that fire while it is null are dropped.
 */
package cn.edu.evlario.nbc.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 搜索框：放大镜、输入框和清除按钮。输入变化、清空和软键盘搜索键通过 SearchBarListener 报告。
 */
public class SearchBarView extends LinearLayout {
    private EditText editText;
    private ImageView clearButton;
    private SearchBarListener searchBarListener;

    public SearchBarView(Context context) {
        super(context);
        init(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Keeps a background given in XML attributes; the default drawable is applied only when
        // none was set.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.rce_d_search_bar_bg);
        }
        // attachToRoot is true, so the layout's children become children of this view; the
        // findViewById calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.rce_view_search_bar, this, true);
        editText = findViewById(R.id.rce_search_edit);
        clearButton = findViewById(R.id.rce_search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空文字会经 afterTextChanged 报告 onClearButtonClick
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Visibility uses the untrimmed text, so "  " shows the clear icon even though it
                // is reported as a clear.
                clearButton.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                if (searchBarListener == null) {
                    return;
                }
                // Example: "  " trims to empty and reports onClearButtonClick; " ab " reports
                // onSearchStart("ab").
                if (TextUtils.isEmpty(content.trim())) {
                    searchBarListener.onClearButtonClick();
                } else {
                    searchBarListener.onSearchStart(content.trim());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or an Enter key-down event. Returning true
                // consumes the action; any other event, including Enter key-up, returns false and
                // keeps default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (searchBarListener != null) {
                        searchBarListener.onSoftSearchKeyClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchBarListener(SearchBarListener listener) {
        this.searchBarListener = listener;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    /**
     * Goes through the TextWatcher, so the listener also hears about text set here. The cursor is
     * moved to the end; it is skipped for null because there is no length to read.
     */
    public void setText(String text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }
}
