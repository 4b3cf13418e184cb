/*
 * Lets a visitor edit their display name. The field is prefilled from the cached staff info, and
 * the keyboard is requested shortly after creation. The clear icon and the Save action follow the
 * field's length. Save checks the name against a character pattern, sends it to the server, and on
 * success updates the local visitor name and the IM user info cache, returns the name under
 * Const.NAME with RESULT_OK, and finishes.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.regex.Pattern;

public class VisitorModifyNameActivity extends BaseActivity{
    private EditText etName;
    private TextView tvSave;
    private ImageView ivClear;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_visitor_modify_name);
        etName = findViewById(R.id.edit_text_content);
        ivClear = findViewById(R.id.iv_clear);
        String name = CacheTask.getInstance().getMyStaffInfo().getName();
        etName.setText(name);
        etName.setSelection(name.length());
        // Posts the focus-and-keyboard request 100 ms later on the decor view, so it runs after
        // onCreate has returned.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard(etName);
            }
        }, 100);
        //点击清空EditText
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The watcher is added after setText, so the prefilled name does not fire it; Save and
            // the clear icon change state only on later edits. tvSave comes from onCreateActionBar
            // and must be set before the first edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    ivClear.setVisibility(View.VISIBLE);
                    tvSave.setEnabled(true);
                    tvSave.setTextColor(getResources().getColor(R.color.color_primary));
                }else {
                    ivClear.setVisibility(View.GONE);
                    tvSave.setEnabled(false);
                    tvSave.setTextColor(getResources().getColor(R.color.color_gray_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The keyboard is requested only if the view actually takes focus and the input method service
     * is available.
     */
    public void showSoftKeyboard(View editText) {
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton imgbtn = actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = actionBarView.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_visitor_modify_name);
        tvSave = actionBarView.findViewById(R.id.tv_custom_nav_option);
        tvSave.setText(R.string.rce_visitor_modify_name_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before validation, so both branches below must
                // dismiss it: the invalid branch right away, the server callbacks when the request
                // ends.
                final String newName = etName.getText().toString();
                loadingDialog = LoadingDialog.create(VisitorModifyNameActivity.this).show();
                if (isValidName(newName)){
                    UserTask.getInstance().visitorModifyName(CacheTask.getInstance().getUserId(), newName, new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            Toast.makeText(VisitorModifyNameActivity.this, "修改姓名成功", Toast.LENGTH_SHORT).show();
                            UserTask.getInstance().updateCurrentVisitorName(newName);
                            // Local state is updated in order: the stored visitor name first, then
                            // the IM cache, then the result is returned to the caller.
                            refreshUserInfo(newName);
                            Intent intent = new Intent();
                            intent.putExtra(Const.NAME,newName);
                            setResult(RESULT_OK,intent);
                            finish();
                            // The dismiss runs after finish() within the same callback; finish()
                            // does not stop the rest of this method.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            super.onFalseOnUiThread(errorCode);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(VisitorModifyNameActivity.this, "errorcode = " + errorCode, Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Toast.makeText(VisitorModifyNameActivity.this, R.string.rce_visitor_modify_name_valid, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds a new UserInfo from the current user id, the new name and a generated default avatar
     * URL, and pushes it into the IM kit's user info cache.
     */
    private void refreshUserInfo(String newName){
        String userId = CacheTask.getInstance().getUserId();
        String portraitUrl = DefaultPortraitGenerate.generateDefaultAvatar(CacheTask.getInstance().getMyStaffInfo());
        UserInfo userInfo = new UserInfo(userId, newName, Uri.parse(portraitUrl));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    /**
     * Accepts one or more ASCII letters, digits or CJK ideographs in U+4E00 to U+9FA5 only. An
     * empty name, spaces or punctuation fail, so "LiLei2" passes and "Li Lei" fails.
     */
    private boolean isValidName(String name){
        String pattern = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
        return Pattern.matches(pattern,name);
    }
}
