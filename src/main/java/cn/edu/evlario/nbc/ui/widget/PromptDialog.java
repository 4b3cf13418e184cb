/*
 * Shows a dialog inflated from rce_dialog_prompt with an optional title and content and two
 * buttons. The newInstance overloads fill missing texts with "" or null and all lead to the
 * private constructor. That constructor hides an empty title or content and replaces button texts
 * only when they are given. It wires each button to dismiss first and then call the listener.
 * setPromptButtonClickedListener and disableCancel return the dialog for chaining.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 提示框：可选的标题、正文、确定和取消按钮。点按钮先关闭对话框，再回调监听。
 */
public class PromptDialog extends Dialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private OnPromptButtonClickedListener listener;

    public static PromptDialog newInstance(Context context, String content) {
        // The empty title hides the title view, so this overload gives a content-only prompt.
        return new PromptDialog(context, "", content, null, null);
    }

    public static PromptDialog newInstance(Context context, String title, String content) {
        return new PromptDialog(context, title, content, null, null);
    }

    public static PromptDialog newInstance(Context context, String title, String content, String positiveText) {
        return new PromptDialog(context, title, content, positiveText, null);
    }

    public static PromptDialog newInstance(Context context, String title, String content, String positiveText, String negativeText) {
        return new PromptDialog(context, title, content, positiveText, negativeText);
    }

    private PromptDialog(Context context, String title, String content, String positiveText, String negativeText) {
        super(context);
        // The window feature is requested before setContentView, which it must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.rce_dialog_prompt, null);
        TextView titleView = view.findViewById(R.id.rce_prompt_title);
        TextView contentView = view.findViewById(R.id.rce_prompt_content);
        TextView positive = view.findViewById(R.id.rce_prompt_positive);
        TextView negative = view.findViewById(R.id.rce_prompt_negative);
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // A null or empty button text keeps the text from the layout.
        if (!TextUtils.isEmpty(positiveText)) {
            positive.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negative.setText(negativeText);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that opens another
                // dialog or closes the screen runs after this one is gone.
                dismiss();
                // listener is read at click time, so it can be set after construction; without one
                // the button only dismisses.
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
            }
        });
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 返回本对象，便于链式调用。 */
    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    /** 返回键和点外部都不能关闭。 */
    public PromptDialog disableCancel() {
        // Non-cancelable blocks the back key, and the second call blocks touches outside the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }
}
