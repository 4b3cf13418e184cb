/*
 * Activity that shows a decoded QR-code string from the "qr_result" extra and lets the user copy
 * it. When the extra is missing or empty, it shows a placeholder message and hides the copy
 * action.
 */
package cn.edu.evlario.nbc.qrcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;

/**
 * 显示识别出的二维码文本（非网址、非群二维码时），可复制。
 * 参数 "qr_result"：识别出的文本。
 */
public class QRCodeResultActivity extends BaseActivity {

    public static final String EXTRA_QR_RESULT = "qr_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_qrcode_result);
        if (actionBar != null) {
            actionBar.setTitle(R.string.rce_qrcode_result_title);
        }
        final String result = getIntent().getStringExtra(EXTRA_QR_RESULT);
        TextView resultView = findViewById(R.id.tv_qr_result);
        TextView copyView = findViewById(R.id.tv_qr_copy);
        if (TextUtils.isEmpty(result)) {
            resultView.setText(R.string.rce_qrcode_result_empty);
            copyView.setVisibility(View.GONE);
            // Returning here means no click listener is set on the hidden copy view.
            return;
        }
        resultView.setText(result);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the clipboard service is unavailable, the tap does nothing and no toast
                // appears.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The label names the clip for the system; the full decoded text is copied
                    // unchanged.
                    clipboard.setPrimaryClip(ClipData.newPlainText("qr_result", result));
                    Toast.makeText(QRCodeResultActivity.this, R.string.rce_copied, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
