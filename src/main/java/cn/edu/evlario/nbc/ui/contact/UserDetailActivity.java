/*
 * Shows another user's profile. The activity takes a user id from its intent, asks
 * UserTask.getStaffInfoFromServer for that user's StaffInfo, and on the UI-thread result picks a
 * VisitorDetailFragment or a StaffDetailFragment for the detail_content container. The fragment
 * then controls the action bar's option button through an OptionShowObserver. The activity keeps
 * the name, alias and portrait for state saving and for the profile-editing screen it opens.
 * Results from that screen, friend-info events from EventBus and StaffDetailFragment's onDataPass
 * flag all flow back through the fragment or fields held here.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.IntentRequestCode;
import cn.edu.evlario.nbc.ui.call.CallContext;
import cn.edu.evlario.nbc.ui.call.CallOpeningActivity;
import cn.edu.evlario.nbc.ui.setting.SetUserProfileActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import com.google.gson.Gson;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;

import java.util.ArrayList;

public class UserDetailActivity extends BaseActivity implements StaffDetailFragment.OnDataPass {
    private String userId;
    /**
     * The viewed user's profile, replaced by each non-null lookup result.
     */
    private StaffInfo staffInfo;
    /**
     * Bundle keys used by onSaveInstanceState.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PORTRAIT = "PORTRAIT";
    /**
     * Copied from the last loaded profile, then used for state saving, for the edit screen's
     * extras and for the saved display name.
     */
    private String name, alias, portrait;
    /**
     * The signed-in user's own cached profile. Its user type decides which fragment a staff
     * profile gets and which conference-call flag is read.
     */
    private StaffInfo myStaffInfo;
    /**
     * The single detail fragment on screen. It stays null until the first profile arrives, so each
     * forwarder checks it before use.
     */
    UserDetailBaseFragment fragment;
    private String friendFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty or absent user id ends the screen before the profile layout is set or EventBus
        // registration happens; super.onCreate still runs, as the framework requires.
        userId = getIntent().getStringExtra(Const.USER_ID);
        if (TextUtils.isEmpty(userId)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_user_base_detail);
        initStaffInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (portrait != null) {
            outState.putString(PORTRAIT, portrait);
        }
        // The alias wins when set, otherwise the real name is used; both may still be null if the
        // profile has not loaded yet.
        outState.putString(DISPLAY_NAME, TextUtils.isEmpty(alias) ? name : alias);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        this.actionBar = actionBar;
        // The option button is hidden on one's own profile. The observer set in addFragment
        // repeats this check, so a fragment cannot show it again.
        if (!TextUtils.isEmpty(userId) && userId.equals(IMTask.IMKitApi.getCurrentUserId())) {
            actionBar.setOptionVisible(View.GONE);
        }
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SetUserProfileActivity.class);
        intent.putExtra(Const.USER_ID, userId);
        // friendFlag is whatever StaffDetailFragment last sent through onDataPass. It becomes an
        // empty string if nothing was sent.
        intent.putExtra("isAddFriend",friendFlag==null?"":friendFlag);
        Log.e(TAG, "onOptionClick: -----------"+friendFlag);
        intent.putExtra(Const.USER_ALIAS, alias);
        intent.putExtra(Const.USER_NAME, name);
        // The edit screen's reply returns under SET_STAFF_INFO to onActivityResult, which hands it
        // to the fragment.
        startActivityForResult(intent, IntentRequestCode.SET_STAFF_INFO);
    }

    private void initStaffInfo() {
        // Read once here; addFragment and onCallButtonClick dereference it later.
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        // A non-null result replaces staffInfo, swaps in a new fragment and refreshes name, alias
        // and portrait; a null result leaves everything unchanged.
        SimpleResultCallback<StaffInfo> callback = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(final StaffInfo result) {
                if (result != null) {
                    staffInfo = result;
                    addFragment(staffInfo);
                    initBaseStaffInfo(staffInfo);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                RceLog.e(TAG, "get staff from local error: " + errorCode);
            }
        };
        SimpleResultCallback<StaffInfo> getStaffInfoFromServerCallback = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(final StaffInfo result) {
                if (result != null && (staffInfo == null || staffInfo.getVersion() < result.getVersion()) ||
                        Utils.isUserInfoChanged(staffInfo, result)) {
                    staffInfo = result;
                    if (fragment != null) {
                        fragment.updateStaffInfo(staffInfo);
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                RceLog.e(TAG, "get staff from server error: " + errorCode);
            }
        };

        UserTask.getInstance().getStaffInfoFromServer(userId, callback);
    }

    // adds the detail fragment matching the user type
    private void addFragment(StaffInfo staffInfo) {
        if (staffInfo != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A visitor profile always gets VisitorDetailFragment. A staff profile gets
            // StaffDetailFragment unless the viewer is a visitor; for example, a visitor viewing a
            // staff member gets VisitorDetailFragment.
            switch (staffInfo.getUserType()) {
                case VISITOR:
                    RLog.d("wzl", "========VISITOR=========");
                    fragment = VisitorDetailFragment.newInstance(staffInfo);
                    break;
                case STAFF:
                    if(myStaffInfo.getUserType()== UserType.VISITOR){
                        fragment = VisitorDetailFragment.newInstance(staffInfo);
                    }else {
                        Gson gson = new Gson();
                        RLog.d("wzl", "=======STAFF==========" + myStaffInfo.getUserType());
                        RLog.d("wzl", "=======STAFF==myStaffInfo========" + gson.toJson(myStaffInfo));
                        RLog.d("wzl", "=======STAFF==staffInfo========" + gson.toJson(this.staffInfo));
                        fragment = StaffDetailFragment.newInstance(staffInfo);
                    }
                    break;
                default:
                    break;
            }
            // replace, not add: a fragment that the system restored after the activity was
            // recreated gives way to this one, so only one profile shows.
            ft.replace(R.id.detail_content, fragment);
            // commitAllowingStateLoss lets a late callback commit even after the activity has
            // saved its state, accepting that this transaction may not be restored.
            ft.commitAllowingStateLoss();
            // The observer is attached right after commit. It ignores requests on one's own
            // profile, so the option stays hidden as onCreateActionBar left it.
            fragment.setOptionObserver(new UserDetailBaseFragment.OptionShowObserver() {
                @Override
                public void showOption(boolean visible) {
                    if (!userId.equals(IMTask.IMKitApi.getCurrentUserId())) {
                        actionBar.setOptionVisible(visible ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

    }

    private void initBaseStaffInfo(StaffInfo staffInfo) {
        name = staffInfo.getName();
        alias = staffInfo.getAlias();
        portrait = staffInfo.getPortraitUrl();
    }

    private void updateFragmentInfo(Intent data) {
        if (fragment != null) {
            fragment.updateBaseInfo(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply for SET_STAFF_INFO with data reaches the fragment. Cancelled or other
        // results go to the base class.
        if (RESULT_OK == resultCode) {
            if (IntentRequestCode.SET_STAFF_INFO == requestCode && data != null) {
                updateFragmentInfo(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These handlers run on the main thread, as EventBus's onEventMainThread naming requests, so
     * they may touch the fragment's views directly.
     */
    public void onEventMainThread(Event.FriendInfoEvent event) {
        FriendInfo info = event.getFriendInfo();
        if (fragment != null) {
            fragment.updateFriendInfo(info);
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * When conference calling is enabled for the viewer's type, CallOpeningActivity opens with
     * this user as its one preset member. Otherwise a chooser starts a direct one-to-one call.
     */
    public void onCallButtonClick(View view) {
        boolean show = false;
        if (myStaffInfo.getUserType().equals(UserType.STAFF)) {
            show = FeatureConfigManager.getInstance().conferenceCallEnableAsStaff();
        } else {
            show = FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
        }

        if (show) {
            ArrayList<String> list = new ArrayList<>();
            list.add(userId);
            Intent intent = new Intent(this, CallOpeningActivity.class);
            intent.putExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION);
            intent.putStringArrayListExtra(Const.ADD_MEMBERS, list);
            startActivity(intent);
        } else {
            buildMultiDialog();
        }
    }

    private void buildMultiDialog() {
        // The index passed to the listener follows this array's order: 0 starts video, 1 starts
        // voice.
        OptionsPopupDialog.newInstance(this, new String[]{getString(R.string.rce_start_video), getString(R.string.rce_start_voice)})
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (which == 0) {
                            CallContext.startSingleVideoCall(UserDetailActivity.this, userId);
                        } else if (which == 1) {
                            CallContext.startSingleAudioCall(UserDetailActivity.this, userId);
                        }
                    }
                }).show();
    }

    @Override
    public void onDataPass(String data) {
        Log.e(TAG, "onDataPass:------------- "+data );
        // Kept for the next onOptionClick; each later pass overwrites it.
        friendFlag = data;
    }
}
