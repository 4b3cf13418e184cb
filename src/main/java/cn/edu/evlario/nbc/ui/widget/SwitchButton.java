/*
 * Subclasses the platform Switch without adding behaviour, so checked state, listeners and styling
 * all come from Switch; only the code and XML constructors are supplied.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮（一个不带文字的 CompoundButton）。
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
