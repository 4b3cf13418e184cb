/*
 * Wraps a plain Dialog that shows the rce_dialog_loading layout with no title and a transparent
 * window background. create builds it, and the chained setters set the label and back-key
 * behaviour. show and dismiss act only when the current showing state calls for it. Both swallow
 * runtime errors raised when the window can no longer be shown or removed.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;

/**
 * 居中的加载框：转圈和一行说明文字。用法：LoadingDialog.create(ctx).setDetailLabel("…").show()。
 */
public class LoadingDialog {

    private final Dialog dialog;
    private final TextView detailView;

    private LoadingDialog(Context context) {
        // The transparent background is set in onCreate, which runs when the dialog is first
        // shown, so only the layout's own background is visible.
        dialog = new Dialog(context) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Window window = getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        };
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = View.inflate(context, R.layout.rce_dialog_loading, null);
        detailView = content.findViewById(R.id.rce_loading_detail);
        dialog.setContentView(content);
        // Touching outside never closes the dialog; back-key closing is left to setCancellable.
        dialog.setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    /** 说明文字，空串时不显示这一行。 */
    public LoadingDialog setDetailLabel(String label) {
        detailView.setText(label);
        // Both null and "" hide the line, leaving the spinner alone.
        detailView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** 显示中更新说明文字。 */
    public void updateDetailLabel(String label) {
        setDetailLabel(label);
    }

    /** 返回键能否关闭。 */
    public LoadingDialog setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public LoadingDialog show() {
        // Guarding on isShowing makes repeated show calls harmless and keeps the chain returning
        // this.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                // 页面已经结束时不能再显示
            }
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // The same guard means dismissing a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // 页面已经结束时窗口已不在
            }
        }
    }
}
