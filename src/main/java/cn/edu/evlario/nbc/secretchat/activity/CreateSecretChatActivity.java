/*
 * Lets the user choose one person and asks the chat service to open an encrypted session with
 * them, then opens SecretChatActivity once the request is accepted. onCreate either takes the
 * target id from the intent, when the action is from_private_chat, and goes straight to
 * onStaffItemClick, or starts a single pick with the caller's uncheckable ids. Picks from the
 * friend list and the search fragment both come back to onStaffItemClick. onStaffItemClick loads
 * the person's staff info, applies the executive and friend rule, records mTargetId, starts the
 * session and shows a prompt dialog. The session listener then opens the chat and finishes, or
 * dismisses the dialog and shows a toast. The listener is registered in onCreate and unregistered
 * in onDestroy, where the pick is also shut down.
 */
package cn.edu.evlario.nbc.secretchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.secretchat.wedget.PromptDialog;
import cn.edu.evlario.nbc.ui.picker.PickManager;
import cn.edu.evlario.nbc.ui.picker.SearchAndSinglePickFragment;
import cn.edu.evlario.nbc.ui.picker.SecretSearchAndSinglePickFragment;
import cn.edu.evlario.nbc.ui.picker.portal.ContactSinglePickActivity;
import cn.edu.evlario.nbc.ui.picker.portal.FriendListSinglePickFragment;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchSupportFragment;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class CreateSecretChatActivity extends ContactSinglePickActivity {
    /**
     * Tag the prompt dialog is shown under, so a refusal can find it again and dismiss it.
     */
    private static final String FRAGMENT_TAG_DIALOG = "prompt_dialog";
    /** The person asked in onStaffItemClick; answers about anyone else are not for this screen. */
    private String mTargetId;

    public static final String FROM_PRIVATE_CHAT_ACTION = "from_private_chat";
    public static final String UNCHECKABLE_IDS = "uncheckable_ids";

    private RongIMClient.EncryptedSessionConnectionListener mEncryptedSessionListener =
        new RongIMClient.EncryptedSessionConnectionListener() {
            @Override
            public void onEncryptedSessionRequest(String targetId, boolean agree) {
                // mTargetId stays null until onStaffItemClick accepts someone, so any event that
                // arrives before that is dropped here.
                if (!TextUtils.equals(targetId, mTargetId)) {
                    return;
                }
                // Finishing after starting the chat means that pressing back does not return to
                // the picker.
                if (agree) {
                    Intent intent = new Intent(CreateSecretChatActivity.this, SecretChatActivity.class);
                    intent.putExtra(Const.TARGET_ID, targetId);
                    startActivity(intent);
                    finish();
                } else {
                    // The dialog may already be gone, so it is dismissed only when found.
                    // dismissAllowingStateLoss does not throw if the activity's state has already
                    // been saved.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG);
                    if (fragment != null) {
                        ((PromptDialog) fragment).dismissAllowingStateLoss();
                    }
                    String msg = getResources().getString(R.string.rce_secret_create_failed);
                    Toast.makeText(CreateSecretChatActivity.this, msg, Toast.LENGTH_SHORT)
                         .show();
                }
            }

            @Override
            public void onEncryptedSessionResponse(String targetId) {
                // The chosen person asked for a session too, which answers this request.
                onEncryptedSessionRequest(targetId, true);
            }

            // Cancel, establish and terminate events need no action on this screen.
            @Override
            public void onEncryptedSessionCanceled(String targetId) {}

            @Override
            public void onEncryptedSessionEstablished(String targetId) {}

            @Override
            public void onEncryptedSessionTerminated(String targetId) {}
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);

        updateActionBar(false, null, null, getString(R.string.rce_secret_new_chat));
        // The listener is registered before any request can be started below, so the answer to
        // that request reaches this screen.
        RongIM.getInstance().registerEncSessionListener(mEncryptedSessionListener);

        // This path skips the picker. A missing or empty target id makes onStaffItemClick do
        // nothing, which leaves the screen with only the action bar.
        if (FROM_PRIVATE_CHAT_ACTION.equals(getIntent().getAction())) {
            String targetId = getIntent().getStringExtra(Const.TARGET_ID);
            onStaffItemClick(targetId);
        } else {
            ArrayList<String> uncheckableIds = getIntent().getStringArrayListExtra(UNCHECKABLE_IDS);
            // The ids from the caller go to the pick manager as uncheckable. The list is null when
            // the extra is absent.
            PickManager.getInstance().startPick(null, uncheckableIds, 1, 0);
        }
    }

    @Override
    public void onMyFriendItemClick() {
        FriendListSinglePickFragment fragment = new FriendListSinglePickFragment();
        fragment.setExistFileTransferRobot(false);
        fragment.setOnStaffItemClickListener(this);
        // The fragment goes on the back stack, so pressing back removes it and returns to the
        // previous picker view.
        getSupportFragmentManager().beginTransaction()
            .add(containerViewId, fragment).addToBackStack("friendPickFragment").commitAllowingStateLoss();
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        SearchAndSinglePickFragment secretFragment = new SecretSearchAndSinglePickFragment();
        // Search results use the same click handler as the friend list, so every kind of pick ends
        // in onStaffItemClick.
        secretFragment.setOnStaffItemClickListener(this);
        return (T) secretFragment;
    }

    @Override
    public void onStaffItemClick(final String id) {
        // Empty ids and the current user's own id are ignored.
        if (!TextUtils.isEmpty(id) && !id.equals(CacheTask.getInstance().getUserId())) {
            UserTask.getInstance().getStaffInfo(id, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // Because && binds tighter than ||, this reads (executive and friend) or not
                    // executive. A non-executive is always accepted, an executive only when a
                    // friend, and anyone else is silently ignored.
                    if (staffInfo.isExecutive() && FriendTask.getInstance().isFriend(id)
                        || !staffInfo.isExecutive()) {
                        // Set before the session starts, so that the listener's target check lets
                        // the answer through.
                        mTargetId = id;
                        RongIM.getInstance().startEncryptedSession(CreateSecretChatActivity.this, id, null);
                        PromptDialog dialog = new PromptDialog();
                        // The dialog cannot be cancelled by the user. It stays until a refusal
                        // dismisses it or this activity finishes.
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), FRAGMENT_TAG_DIALOG);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the service from calling back into a destroyed activity.
        RongIM.getInstance().unRegisterEncSessionListener(mEncryptedSessionListener);
        PickManager.getInstance().shutdownPick();
    }
}
