/*
 * Lets the user pick exactly one contact and returns it as a UserInfo in the result Intent for the
 * contact-card extension. onCreate configures the shared PickManager for a single selection, and
 * onDestroy shuts it down. onStaffItemClick resolves the picked id to a name and portrait.
 * finishWithContact then sets RESULT_OK and finishes.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.picker.PickManager;
import cn.edu.evlario.nbc.ui.picker.portal.ContactSinglePickActivity;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.contactcard.ContactCardExtensionModule;
import io.rong.imlib.model.UserInfo;

/**
 * 发名片时选一个人：选中后把这个人作为结果交回名片插件。
 */
public class ContactCardSinglePickActivity extends ContactSinglePickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateActionBar(false, null, null, getString(R.string.rce_contact_card_pick_title));
        // Minimum and maximum are both 1. The pick state lives in the PickManager singleton until
        // onDestroy calls shutdownPick.
        PickManager.getInstance().startPick(null, null, 1, 1);
    }

    @Override
    public void onStaffItemClick(final String staffId) {
        if (TextUtils.isEmpty(staffId)) {
            return;
        }
        // The file-transfer robot is returned at once with the fixed name, without a staff lookup.
        if (staffId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            finishWithContact(new UserInfo(staffId, getString(R.string.rce_file_transfer), null));
            return;
        }
        UserTask.getInstance().getStaffInfo(staffId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // A null profile, like a failed lookup, still returns a result, using the id as
                // the name and no portrait, so the picker closes either way.
                if (staffInfo == null) {
                    finishWithContact(new UserInfo(staffId, staffId, null));
                    return;
                }
                // An empty portrait URL becomes a null Uri rather than an empty one.
                Uri portrait = TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? null : Uri.parse(staffInfo.getPortraitUrl());
                finishWithContact(new UserInfo(staffId, staffInfo.getName(), portrait));
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                finishWithContact(new UserInfo(staffId, staffId, null));
            }
        });
    }

    private void finishWithContact(UserInfo userInfo) {
        Intent data = new Intent();
        data.putExtra(ContactCardExtensionModule.EXTRA_CONTACT, userInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PickManager.getInstance().shutdownPick();
    }
}
