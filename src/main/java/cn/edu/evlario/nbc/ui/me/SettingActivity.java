/*
 * Shows the settings screen and dispatches every row tap through onClick by view id, either to
 * another screen or to a confirmation dialog. On each resume, staff users get their company list
 * fetched; with more than one company the main-company row is shown by setMainCompany, which opens
 * a picker for a result that onActivityResult uses to redraw the row. Clearing the cache
 * recursively deletes two directories under the app's data directory. Logout asks the server to
 * drop encrypted conversations, then on success or failure alike wipes preferences except two kept
 * keys, unregisters the default extension module and calls logout() to return to a fresh login
 * task.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.RceWebBaseActivity;
import cn.edu.evlario.nbc.config.NotificationModule;
import cn.edu.evlario.nbc.lock.manager.LockManager;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.PermissionControlActivity;
import cn.edu.evlario.nbc.ui.login.LoginActivity;
import cn.edu.evlario.nbc.ui.setting.SecuritySettingActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.ListItemCommonTextView;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import io.rong.callkit.util.SPUtils;
import io.rong.common.RLog;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.utilities.LangUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code shared by the startActivityForResult call in setMainCompany and the check in
     * onActivityResult.
     */
    private static final int REQUEST_MAIN_COMPANY = 0;
    private ListItemCommonTextView mSecuritySettingItem;
    private ListItemCommonTextView rpc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_setting);
        initView();
    }

    /**
     * Binds this activity as click listener for every settings row. The language row's detail text
     * is computed only here, which runs from onCreate, so it shows the locale as it was when the
     * screen was created.
     */
    public void initView() {


        findViewById(R.id.liv_setting_password).setOnClickListener(this);

        mSecuritySettingItem = findViewById(R.id.liv_setting_security);
        findViewById(R.id.rce_permission_control).setOnClickListener(this);
        findViewById(R.id.liv_setting_notification).setOnClickListener(this);
        findViewById(R.id.liv_setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.liv_setting_security).setOnClickListener(this);


        findViewById(R.id.liv_setting_email).setOnClickListener(this);
        findViewById(R.id.liv_setting_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.zhxiao).setOnClickListener(this);

        ListItemCommonTextView languageView = findViewById(R.id.liv_setting_language);
        languageView.setDetail(getLanguageStr());
        languageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen comes back to the front, so the company lookup and
        // the main-company row are redone on each return.
        final StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (staffInfo.getUserType() == UserType.STAFF) {
            CompanyTask.getInstance().getStaffCompanyInfos(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                    // Only a list of two or more companies shows the row; a null, empty or
                    // single-entry list leaves the row untouched.
                    if (isMultipleCompany(companyInfos)) {
                        findViewById(R.id.main_company_divider).setVisibility(View.VISIBLE);
                        // The first entry's id is taken as the main company. If it is non-empty
                        // and differs from the cached one, the cached StaffInfo object is updated
                        // in place before drawing; e.g. cached "A" and first entry "B" make the
                        // row show B's name.
                        String companyId = companyInfos.get(0).getId();
                        if (!TextUtils.isEmpty(companyId) && !staffInfo.getCompanyId().equals(companyId)) {
                            staffInfo.setCompanyId(companyId);
                        }
                        setMainCompany(staffInfo);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the staff info from the cache rather than reusing an earlier object, then
        // redraws the row with its company.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MAIN_COMPANY) {
            StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
            setMainCompany(staffInfo);
        }
    }

    private boolean isMultipleCompany(List<CompanyInfo> companyInfos) {
        return companyInfos != null && companyInfos.size() > 1;
    }

    /**
     * An explicit app locale wins: China gives the Chinese label and US gives the English label.
     * For any other value the system language decides: Chinese gives the Chinese label and
     * anything else, e.g. French, gives the English one.
     */
    private String getLanguageStr() {
        LangUtils.RCLocale locale = RongConfigurationManager.getInstance().getAppLocale(this);
        Locale systemLocale = RongConfigurationManager.getInstance().getSystemLocale();
        if (locale == LangUtils.RCLocale.LOCALE_CHINA) {
            return getString(R.string.rce_locale_zh);
        } else if (locale == LangUtils.RCLocale.LOCALE_US) {
            return getString(R.string.rce_locale_en);
        } else {
            if (systemLocale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                return getString(R.string.rce_locale_zh);
            } else {
                return getString(R.string.rce_locale_en);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liv_setting_password) {
            startActivity(new Intent(SettingActivity.this, SetPasswordActivity.class));
        } else if (v.getId() == R.id.liv_setting_email) {
            Intent intent = new Intent(SettingActivity.this, SetEmailActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_setting_security) {
            startActivity(new Intent(SettingActivity.this, SecuritySettingActivity.class));
        }else if (v.getId() == R.id.liv_setting_notification) {
            startActivity(new Intent(SettingActivity.this, SetNotificationActivity.class));
        }  else if (v.getId() == R.id.liv_setting_language) {
            startActivity(new Intent(SettingActivity.this, SetLanguageActivity.class));
        } else if (v.getId() == R.id.liv_setting_clear_cache) {

            PromptDialog dialog = PromptDialog.newInstance(this, "", getString(R.string.rce_clear_cache_prompt), getString(R.string.rce_confirm));

            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Both paths hang off the parent of the files directory, i.e. the app's data
                    // directory. Each directory is removed whole, including itself. The success
                    // toast is shown regardless, since trimCache swallows any failure.
                    String webCachePath = getFilesDir().getParent() + "/app_webview";
                    String glideCachePath = getFilesDir().getParent() + "/cache";
                    trimCache(webCachePath);
                    trimCache(glideCachePath);
                    Toast.makeText(SettingActivity.this, SettingActivity.this.getString(R.string.rce_clear_cache_success), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });

            dialog.show();
        } else if (v.getId() == R.id.liv_setting_privacy_policy) {
            Intent intent = new Intent(this,RceWebBaseActivity.class);
            intent.putExtra(Const.URL,"https://superapp.campus.example/workbench/%E9%9A%90%E7%A7%811.html");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_exit) {
            PromptDialog dialog = PromptDialog.newInstance(this, "", getString(R.string.rce_logout_prompt));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // onSuccess and onFail run the same cleanup and both end in logout(), so
                    // logging out goes ahead even when this server request fails.
                    IMTask.getInstance().removeAllEncryptedConversaion(new HttpClientHelper.Callback<GsonBaseInfo>() {
                        @Override
                        public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                            RLog.d(TAG, "onSuccess -> " + gsonBaseInfo.toString());
                            // The "agree" flag and the server address are written back after
                            // clear(), otherwise clear() would wipe them. These are the preferences
                            // kept across logout.
                            Object ipAddress = SPUtils.get(SettingActivity.this, "ipAddress", null);
                            SPUtils.clear(SettingActivity.this);
                            SPUtils.put(SettingActivity.this, "agree", true);
                            SPUtils.put(SettingActivity.this, "ipAddress", ipAddress);

                            // Only the first DefaultExtensionModule found is unregistered; the
                            // break ends the loop right after that removal.
                            for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                                if (module instanceof DefaultExtensionModule) {
                                    RongExtensionManager.getInstance().unregisterExtensionModule(module);
                                    break;
                                }
                            }
                            logout();
                        }

                        @Override
                        public void onFail(RceErrorCode errorCode) {
                            RLog.e(TAG, errorCode.toString());
                            // Same preference reset and module removal as the success path, so a
                            // failed request leaves the device in the same state.
                            Object ipAddress = SPUtils.get(SettingActivity.this, "ipAddress", null);
                            SPUtils.clear(SettingActivity.this);
                            SPUtils.put(SettingActivity.this, "agree", true);
                            SPUtils.put(SettingActivity.this, "ipAddress", ipAddress);

                            for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                                if (module instanceof DefaultExtensionModule) {
                                    RongExtensionManager.getInstance().unregisterExtensionModule(module);
                                    break;
                                }
                            }
                            logout();
                        }
                    });

                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (v.getId() == R.id.rce_permission_control) {
            Intent intent = new Intent(SettingActivity.this, PermissionControlActivity.class);
            startActivity(intent);
        }else if (v.getId()==R.id.zhxiao){
            // The dialog only shows contact text; no account action is taken here.
            PromptDialog dialog = PromptDialog.newInstance(this,"","注销账户请联系办公室电话：电话:+86-55501000000");
            dialog.show();
        }
    }


    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        // Custom action bar: the back button finishes this screen and the title is set from
        // resources.
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton imgbtn = actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = actionBarView.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_me_setting);
    }

    /**
     * Depth-first delete: for a directory, each child is deleted first and the first failure
     * returns false at once; finally the entry itself is deleted and that result is returned. A
     * plain file skips the loop and is just deleted. For a/b/c.txt the order is c.txt, b, a.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                boolean success = deleteDir(new File(dir, s));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Acts only when the path is an existing directory; a file or missing path is ignored.
     * Exceptions are caught and printed, so the caller never learns whether deletion worked.
     */
    private void trimCache(String path) {
        try {
            File dir = new File(path);
            if (dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the row and looks the company up in the local database by the staff info's company id.
     * The detail width is capped by a dimension resource so a long name stays within the row.
     * Tapping opens the picker with REQUEST_MAIN_COMPANY.
     */
    private void setMainCompany(StaffInfo staffInfo) {
        ListItemCommonTextView mainCompanyView = findViewById(R.id.liv_setting_main_company);
        mainCompanyView.setVisibility(View.VISIBLE);

        CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(staffInfo.getCompanyId());
        mainCompanyView.setDetailMaxWidth(getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_183));
        mainCompanyView.setDetail(companyInfo.getName());
        mainCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this, MainCompanyActivity.class), REQUEST_MAIN_COMPANY);
            }
        });
    }

    /**
     * Order: auth logout with no callback, notification count cleared, login screen started with
     * the LOGOUT extra, this screen finished, then the lock manager's state is set.
     */
    private void logout() {
        AuthTask.getInstance().logout(null);
        NotificationModule.removeCount(getApplicationContext());

        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        intent.putExtra(Const.LOGOUT, true);
        // NEW_TASK with CLEAR_TASK removes all existing activities, so pressing back on the login
        // screen cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        LockManager.getInstance().setLockState(1);
    }
}
