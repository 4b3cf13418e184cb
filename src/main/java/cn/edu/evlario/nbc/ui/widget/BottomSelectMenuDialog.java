/*
 * Bottom dialog built from a layout with two choice rows and a cancel row. Only cancel closes the
 * dialog by itself. The two choice rows do nothing until the caller sets listeners, and those
 * listeners must dismiss the dialog themselves when needed.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 从底部弹出的身份选择：教职工（confirm）、学生（middle）、取消。
 */
public class BottomSelectMenuDialog extends Dialog {

    private final TextView confirmView;
    private final TextView middleView;

    public BottomSelectMenuDialog(Context context) {
        super(context);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.rce_dialog_bottom_select_menu, null);
        confirmView = view.findViewById(R.id.rce_bottom_menu_confirm);
        middleView = view.findViewById(R.id.rce_bottom_menu_middle);
        view.findViewById(R.id.rce_bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // A transparent background removes the default dialog frame, so only the layout's own
            // drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Match-parent width with bottom gravity stretches the menu across the bottom edge of
            // the screen.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    /** 第一项（教职工）。 */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    /** 第二项（学生）。 */
    public void setMiddleListener(View.OnClickListener listener) {
        middleView.setOnClickListener(listener);
    }
}
