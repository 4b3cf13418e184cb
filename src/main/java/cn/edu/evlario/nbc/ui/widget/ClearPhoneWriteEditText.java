/*
 * Account input that keeps the clear-button field as it is and adds an overload taking its own
 * listener interface, which it adapts to the base one.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 登录页的账号输入框（工号 / 学号），带清除按钮。
 */
public class ClearPhoneWriteEditText extends ClearWriteEditText {

    public interface OnTextClearListener {
        void onTextClear(View v);
    }

    public ClearPhoneWriteEditText(Context context) {
        this(context, null);
    }

    public ClearPhoneWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTextClearListener(final OnTextClearListener listener) {
        if (listener == null) {
            return;
        }
        // Null listeners are dropped before wrapping, and the view passed on is the whole field,
        // since the base class reports itself.
        super.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View v) {
                listener.onTextClear(v);
            }
        });
    }
}
