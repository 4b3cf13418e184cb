/*
 * Shows the signed-in user's own profile (portrait, name, phones, email, post and superior) and
 * lets the user replace the portrait, reporting any new portrait URL or name back to the caller.
 * onCreate reads the cached staff record and wires the upload helper. Tapping the portrait row
 * checks camera and storage permissions before the photo dialog opens. Camera, gallery and crop
 * results go to the helper, and its upload listener updates the server, the avatar view, the IM
 * user cache and the cached record, in that order. The helper's pending file URI is kept across
 * recreation through the saved-instance bundle.
 */
package cn.edu.evlario.nbc.ui.me;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.UploadPortraitUtil;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.ListItemTextView;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

public class SetMyBaseProfileActivity extends BaseActivity{

    /**
     * Passed to PermissionCheckUtil.requestPermissions when camera or storage permission is not
     * yet granted at the time the portrait row is tapped.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 101;
    /**
     * Bundle key that onSaveInstanceState writes the helper's pending upload file URI under and
     * onCreate reads it back from.
     */
    public static final String  UPLOAD_URI = "UPLOAD_URI";

    /**
     * Snapshot of the cached staff record taken once in onCreate; it may be null, so the upload
     * code checks it before use, and the row click handlers read this field.
     */
    protected StaffInfo staffInfo;

    protected LinearLayout detailInfoLayout;

    private AsyncImageView personalPortrait;

    protected TextView reportTv;

    private UploadPortraitUtil uploadPortrait;

    /**
     * Set only after the server accepts a new portrait, preferring the thumbnail URL; a non-empty
     * value makes setBackResult return it.
     */
    private String portraitUrl;

    /**
     * Set by updateName and returned to the caller by setBackResult when non-empty.
     */
    private String name;

    /**
     * Created only when a crop returns RESULT_OK; the upload callbacks dismiss it and check for
     * null, because they can run with no dialog ever created.
     */
    private LoadingDialog updatePortraitLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_base_personal_profile);
        personalPortrait = (AsyncImageView) findViewById(R.id.img_personal_portrait);
        reportTv = (TextView) findViewById(R.id.tv_userinfo_report);
        // May be null; initUploadPortrait checks it before setting the helper's target id.
        staffInfo = CacheTask.getInstance().getMyStaffInfo();
        initDetailInfo();

        // Must run before the saved URI is restored below, because it creates uploadPortrait.
        initUploadPortrait();

        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetMyBaseProfileActivity.this, ReportActivity.class);
                startActivity(intent);
            }
        });

        // Puts back the file URI the helper held before the activity was recreated, so a camera or
        // crop result arriving afterwards still reaches the same file.
        if(savedInstanceState != null){
            final String uri = savedInstanceState.getString(UPLOAD_URI);
            if(!TextUtils.isEmpty(uri)){
                uploadPortrait.setUploadFileUri(Uri.parse(uri));
            }
        }
    }

    /**
     * Only looks the layout up; it is protected, so a subclass can replace it.
     */
    protected void initDetailInfo() {
        detailInfoLayout = (LinearLayout) findViewById(R.id.ll_detail_info);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call; when no app can
     * handle it, startActivity throws and a toast is shown instead. A null or empty number still
     * produces a "tel:" URI.
     */
    private void dial(final String phoneNumber) {
        try {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(dialIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.rce_unavailable_function, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 显示员工个人信息
     *
     * @param staffInfo 员工信息
     * @param view 详情布局
     */
    protected void displayViewByStaffInfo(final StaffInfo staffInfo, final View view) {
        // A null record leaves the whole view unchanged, click handlers included.
        if (staffInfo != null) {
            ListItemTextView nameView = (ListItemTextView) view.findViewById(R.id.liv_name);
            ListItemTextView cellphoneView = (ListItemTextView) view.findViewById(R.id.liv_cellphone);
            ListItemTextView phoneView = (ListItemTextView) view.findViewById(R.id.liv_phone);
            ListItemTextView emailView = (ListItemTextView) view.findViewById(R.id.liv_email);
            ListItemTextView postView = (ListItemTextView) view.findViewById(R.id.liv_post);
            final ListItemTextView livSuperior = (ListItemTextView) view.findViewById(R.id.liv_superior);
            final ListItemTextView enterpriseNameView = (ListItemTextView) view.findViewById(R.id.liv_enterprise_name);

            updatePortraitImage(staffInfo);

            // Each row below and its divider are hidden when the value is null or empty, since
            // TextUtils.isEmpty is true for both; the name row has no divider.
            nameView.setVisibility(TextUtils.isEmpty(staffInfo.getName()) ? View.GONE : View.VISIBLE);
            nameView.setDetail(staffInfo.getName());

            cellphoneView.setVisibility(TextUtils.isEmpty(staffInfo.getMobile()) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.view_divider_phone).setVisibility(TextUtils.isEmpty(staffInfo.getMobile()) ? View.GONE : View.VISIBLE);
            cellphoneView.setDetail(staffInfo.getMobile());

            phoneView.setVisibility(TextUtils.isEmpty(staffInfo.getTel()) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.view_divider_tel).setVisibility(TextUtils.isEmpty(staffInfo.getTel()) ? View.GONE : View.VISIBLE);
            phoneView.setDetail(staffInfo.getTel());

            emailView.setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.view_divider_email).setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
            emailView.setDetail(staffInfo.getEmail());

            postView.setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.view_divider_post).setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
            postView.setDetail(staffInfo.getDuty());

            // The superior row is used only for STAFF users when the org-structure feature is on;
            // the supervisor name then comes from a fresh UserTask lookup by user id, not from the
            // passed object, and is applied on the UI thread. A result with an empty supervisor
            // name hides both the row and its divider.
            if (UserType.STAFF.equals(staffInfo.getUserType()) && FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
                if (!TextUtils.isEmpty(staffInfo.getUserId())) {
                    UserTask.getInstance().getStaffInfo(staffInfo.getUserId(), new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo result) {
                            livSuperior.setVisibility(TextUtils.isEmpty(result.getSupervisorName())? View.GONE : View.VISIBLE);
                            view.findViewById(R.id.view_divider_superior).setVisibility(!TextUtils.isEmpty(result.getSupervisorName())? View.VISIBLE : View.GONE);
                            livSuperior.setDetail(result.getSupervisorName());
                        }
                    });
                } else {
                    // With no user id the row is hidden, while the divider's visibility follows
                    // the supervisor name on the passed object.
                    livSuperior.setVisibility(View.GONE);
                    view.findViewById(R.id.view_divider_superior).setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName())? View.GONE : View.VISIBLE);
                }
            } else {
                // Otherwise the department block and its divider, the superior row and the
                // enterprise name are hidden together.
                view.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
                view.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
                livSuperior.setVisibility(View.GONE);
                view.findViewById(R.id.view_divider_superior).setVisibility(TextUtils.isEmpty(staffInfo.getSupervisorName())? View.GONE : View.VISIBLE);
                enterpriseNameView.setVisibility(View.GONE);
            }

            // Listeners are attached even to rows hidden above.
            setViewOnClick(view);
        }
    }

    /**
     * The handlers read the activity's staffInfo field, the snapshot from onCreate, not the object
     * passed to displayViewByStaffInfo.
     */
    private void setViewOnClick(View view) {
        (view.findViewById(R.id.liv_cellphone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial(staffInfo.getMobile());
            }
        });
        (view.findViewById(R.id.liv_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial(staffInfo.getTel());
            }
        });
        (view.findViewById(R.id.liv_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email makes the tap do nothing; otherwise the mail app starts only when
                // Utils.checkIntent accepts the intent, else a "not found" toast is shown.
                if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + staffInfo.getEmail()));
                    if (Utils.checkIntent(SetMyBaseProfileActivity.this, intent)) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(SetMyBaseProfileActivity.this, getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null, non-empty URI is stored; the key is written before super so it is part
        // of the saved state.
        final Uri uploadFileUri = uploadPortrait.getUploadFileUri();
        if(uploadFileUri != null && !TextUtils.isEmpty(uploadFileUri.toString())){
            outState.putString(UPLOAD_URI, uploadFileUri.toString());
        }

        super.onSaveInstanceState(outState);
    }

    private void initUploadPortrait() {
        uploadPortrait = new UploadPortraitUtil(this);
        if(staffInfo != null){
            // Without a cached record the helper gets no target id.
            uploadPortrait.getPhotoUtils().setTargetId(staffInfo.getUserId());
        }

        findViewById(R.id.ll_set_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Both permissions must already be granted for the dialog to open; otherwise this
                // tap only issues the permission request.
                if(PermissionCheckUtil.checkPermissions(SetMyBaseProfileActivity.this, permissions)) {
                    uploadPortrait.showPhotoDialog();
                } else {
                    PermissionCheckUtil.requestPermissions(SetMyBaseProfileActivity.this, permissions, REQUEST_CODE_PERMISSION_CAMERA_STORAGE);
                }
            }
        });

        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            @Override
            public void onUploadSuccess(final String thumbUrl, final String largeUrl) {
                // A finished upload does not change the profile by itself; the portrait is written
                // to the current user id from CacheTask, and the screen changes only on a true
                // result. Example: thumbUrl empty and largeUrl non-empty puts largeUrl into
                // portraitUrl and the avatar.
                UserTask.getInstance().updateStaffPortrait(CacheTask.getInstance().getUserId(), thumbUrl, largeUrl, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        if (!TextUtils.isEmpty(thumbUrl)) {
                            portraitUrl = thumbUrl;
                            personalPortrait.setAvatar(Uri.parse(thumbUrl));
                        } else {
                            portraitUrl = largeUrl;
                            personalPortrait.setAvatar(Uri.parse(largeUrl));
                        }

                        // Refreshes the IM user cache with the URL that was just displayed, so
                        // other screens show the new portrait. The cached staff object stores both
                        // URLs exactly as returned, even when the thumbnail is empty. Both need the
                        // cached staff info, which may be missing.
                        if (staffInfo != null) {
                            refreshUserInfo(portraitUrl);
                            staffInfo.setPortraitUrl(thumbUrl);
                            staffInfo.setPortraitBigUrl(largeUrl);
                        }

                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                        // A rejected update closes the dialog with no toast and leaves portraitUrl
                        // unchanged.
                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(RceErrorCode rceErrorCode) {
                if (updatePortraitLoading != null) {
                    updatePortraitLoading.dismiss();
                }
                // Codes are compared by numeric value; a network error gets its own toast, and
                // every other code gets the generic upload failure message.
                if (rceErrorCode.getValue() == RceErrorCode.NETWORK_ERROR.getValue()){
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetMyBaseProfileActivity.this, getString(R.string.rce_upload_avatar_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The display name uses the alias when it is non-empty, else the name. It reads the staffInfo
     * field, so the caller has to check that field for null first.
     */
    private void refreshUserInfo(String imageUri) {
        String name = staffInfo.getName();
        String userName = TextUtils.isEmpty(staffInfo.getAlias()) ? name : staffInfo.getAlias();
        UserInfo userInfo =new UserInfo(staffInfo.getUserId(), userName, Uri.parse(imageUri));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the crop code with RESULT_OK opens the loading dialog before the result is
            // handed to the photo helper. The photo codes are passed on with no dialog. The dialog
            // is closed only by the upload listener callbacks in initUploadPortrait.
            case UploadPortraitUtil.REQUEST_CODE_TAKE_PHOTO:
            case UploadPortraitUtil.REQUEST_CODE_PICK_PHOTO:
                uploadPortrait.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
                break;
            case UploadPortraitUtil.REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    updatePortraitLoading = LoadingDialog.create(this)
                            .setDetailLabel(getString(R.string.rce_upload_avatar_loading))
                            .show();
                }
                uploadPortrait.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
                break;
            default:
                break;
        }

        // super runs after the switch, so BaseActivity also receives every result, including those
        // the helper has handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super finishes the activity, or the caller would not
        // receive it.
        setBackResult();
        super.onBackPressed();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The custom back button repeats the system back path: set the result, then finish.
        View customLayout = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        (customLayout.findViewById(R.id.imgbtn_custom_nav_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackResult();
                finish();
            }
        });
        ((TextView) customLayout.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_setting_personal_info);
    }

    /**
     * 设置返回给调用方的数据。
     */
    private void setBackResult(){
        // With neither value changed the result is left alone, so the caller gets RESULT_CANCELED
        // unless a result was set earlier. Example: only a new portrait gives RESULT_OK with just
        // the PORTRAIT extra.
        if(TextUtils.isEmpty(portraitUrl) && TextUtils.isEmpty(name)){
            return;
        }

        Intent backIntent = new Intent();
        if(!TextUtils.isEmpty(portraitUrl)){
            backIntent.putExtra(Const.PORTRAIT, portraitUrl);
        }
        if(!TextUtils.isEmpty(name)){
            backIntent.putExtra(Const.NAME, name);
        }
        setResult(RESULT_OK, backIntent);
    }

    private void updatePortraitImage(final StaffInfo staffInfo) {
        // A stored URL is loaded with the default portrait as fallback; otherwise the avatar is
        // built from the user id and name.
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            personalPortrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        } else {
            personalPortrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        }
    }

    /**
     * 刷新姓名布局显示
     * @param name 名字
     * @param view 个人布局
     */
    public void updateName(String name, View view) {
        // Reloads the portrait from the current cache rather than the staffInfo field, then keeps
        // the name so setBackResult can return it.
        ListItemTextView nameView = (ListItemTextView) view.findViewById(R.id.liv_name);
        nameView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        nameView.setDetail(name);
        updatePortraitImage(CacheTask.getInstance().getMyStaffInfo());
        this.name = name;
    }

}
