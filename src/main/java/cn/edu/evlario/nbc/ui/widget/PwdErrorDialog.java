/*
 * Inflates rce_dialog_pwd_error into a title-less dialog with a title and two buttons; the caller
 * sets the texts through setTitle and setLeftTip. The right button dismisses and then calls
 * onPositiveButtonClicked. The left button calls onNegativeButtonClicked first, then dismisses if
 * the dialog is still showing. The listener is read at click time, so it may be set after
 * construction.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 密码错误 / 账号锁定提示：左边按钮文字由调用方给（"重新输入"或"知道了"），右边为"忘记密码"。
 * 右边按钮关闭对话框后回调；左边按钮只回调，由调用方决定是否关闭。
 */
public class PwdErrorDialog extends Dialog {

    public interface OnButtonClickedListener {
        /** 忘记密码 */
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private final TextView titleView;
    private final TextView leftView;
    private OnButtonClickedListener listener;

    public PwdErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.rce_dialog_pwd_error, null);
        titleView = view.findViewById(R.id.rce_pwd_error_title);
        leftView = view.findViewById(R.id.rce_pwd_error_left);
        TextView rightView = view.findViewById(R.id.rce_pwd_error_right);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing, so the listener may dismiss
                // it itself; the isShowing check then avoids a second dismiss.
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button closes first and only then calls the listener.
                dismiss();
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * This overloads Dialog's setTitle with a String parameter and writes to the layout's title
     * view; the window title is disabled by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** 左边按钮的文字。 */
    public void setLeftTip(String tip) {
        leftView.setText(tip);
    }

    public void setButtonClickedListener(OnButtonClickedListener listener) {
        this.listener = listener;
    }
}
