/*
 * Password field that adds a text toggle after the base input and clear button; on each click the
 * shown flag picks both the input type and the toggle's label.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 登录页的密码输入框：清除按钮之外还有"显示 / 隐藏"密码的开关，默认隐藏。
 */
public class ClearPwdWriteEditText extends ClearWriteEditText {

    private static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int VISIBLE_PWD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private final TextView switchView;
    private boolean shown;

    public ClearPwdWriteEditText(Context context) {
        this(context, null);
    }

    public ClearPwdWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the base constructor, so it replaces any inputType given in layout XML.
        editText.setInputType(HIDDEN);
        switchView = new TextView(context);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        switchView.setTextColor(Color.GRAY);
        switchView.setGravity(Gravity.CENTER);
        switchView.setPadding(dp(8), 0, 0, 0);
        switchView.setText(R.string.rce_pwd_show);
        // The toggle's height matches the 32dp clear button, so the row keeps one height.
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(32)));
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shown = !shown;
                editText.setInputType(shown ? VISIBLE_PWD : HIDDEN);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                editText.setSelection(editText.length());
                switchView.setText(shown ? R.string.rce_pwd_hide : R.string.rce_pwd_show);
            }
        });
    }
}
