/*
 * Offers a report form: the text in the edit field is checked, then a loading dialog appears, and
 * after 2000 ms the dialog closes, the field is cleared and a success toast shows. The content is
 * not sent anywhere by the code here. The custom action bar sets its title and closes the screen
 * through its back button.
 */
package cn.edu.evlario.nbc.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;

public class ReportActivity extends BaseActivity {

    private EditText mContentEt;
    private LoadingDialog mLoadingDg;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_report);
        mContentEt = (EditText) findViewById(R.id.edit_report_content);
        mLoadingDg = LoadingDialog.create(this);

        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mContentEt.getText().toString();
                // toString never returns null here, so only an empty field is rejected;
                // whitespace-only text such as "  " passes.
                if (content != null && !content.isEmpty()) {
                    mLoadingDg.show();
                    // The delay runs on the main-thread Handler. Each tap queues another runnable,
                    // so two quick taps produce two toasts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mLoadingDg != null && mLoadingDg.isShowing()) {
                                mLoadingDg.dismiss();
                                mContentEt.setText("");
                            }
                            // The toast is shown even when the dialog was already dismissed, in
                            // which case the field is not cleared.
                            Toast.makeText(ReportActivity.this, "举报成功！", Toast.LENGTH_LONG).show();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(ReportActivity.this, "举报内容不能为空！", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Replaces the default action bar with the report layout, whose back button finishes the
        // activity.
        View view = actionBar.setActionBar(R.layout.rce_actionbar_report);
        TextView titleView = (TextView) view.findViewById(R.id.tv_actionbar_report_name);
        titleView.setText("举报");
        view.findViewById(R.id.imgbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
