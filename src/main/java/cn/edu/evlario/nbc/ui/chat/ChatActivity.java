/*
 * Hosts one conversation screen. It reads the conversation type and target id from the launching
 * Intent's data URI, finds the ChatFragment that shows the messages, and keeps the custom action
 * bar, the call button and a mask over the input area in step with group membership, mute state,
 * user type and presence. Data arrives through task callbacks that run on the UI thread and
 * through EventBus onEventMainThread handlers, which are registered in initChat and unregistered
 * in onDestroy. Fields such as isInGroup, userType, staffInfo, title and loginStatusCache are
 * written by some callbacks and read by others, so their values depend on which reply arrives
 * first. Presence is subscribed for private chats and renewed on a timer, mention and typing
 * listeners live only between onResume and onPause, and an input filter caps the draft's encoded
 * byte length.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatActivity;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.IntentRequestCode;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.ui.call.CallOpeningActivity;
import cn.edu.evlario.nbc.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardConst;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.PresenceTask;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.LibCallContext;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.IAM;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.widget.DebouncedOnClickListener;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.push.RongPushClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so the options, call and back buttons all route to onClick,
 * which branches on the view id, whether or not the click was wrapped in the debounced listener.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private View actionBarView;
    private TextView titleSuffix;
    /**
     * Read from the URI's query parameter. Event and callback ids are compared with it to ignore
     * other conversations, and it is compared with the file transfer robot id to switch features
     * off.
     */
    private String targetId;
    /**
     * The staff member's own name from the first staff lookup, shown again when an alias is
     * cleared.
     */
    private String originalName;
    /**
     * Starts as the URI's title parameter. It is then replaced by group names, aliases, the staff
     * name or a title returned from the detail screen, and is passed to the detail screen as its
     * name.
     */
    private String title;
    private Conversation.ConversationType conversationType;
    /**
     * Latest staff record for a private chat. The second getStaffInfo callback replaces it only
     * when it is null or when Utils.isUserInfoChanged reports a difference.
     */
    private StaffInfo staffInfo;
    /**
     * The most recent delayed presence renewal posted on the UI handler. Each renewal overwrites
     * it, and onDestroy removes only the one stored here.
     */
    private Runnable reSubscribe;
    /**
     * Cleared for robots, applications and the file transfer robot. Presence and typing updates
     * show the subtitle only while this stays true.
     */
    private boolean actionBarSubTitleVisibility = true;
    private EditText editText;
    /**
     * True while the current user is muted in the group. The mute branch in initChat and
     * updateGroupMute set it, and isGroupMute exposes it.
     */
    private boolean groupMute;

    /**
     * Null until the staff lookup in setActionBarVisibility answers. Until then, the robot checks
     * in the more-action listener and in subscribeLoginStatus treat the peer as not a robot.
     */
    private UserType userType;
    private ChatFragment chatFragment;

    private TextView actionBarSubTitle;
    private ImageButton actionBarOptions;
    private SpannableTextView actionBarTitle;

    private ImageButton actionBarCall;
    /**
     * The call button's visibility before the more-action layout hid it, restored when it closes.
     */
    private int actionBarCallVisibility;
    /**
     * TextView laid over the input area to block typing. It is shown with empty text when the user
     * has left or the group was dismissed, and with a muting message when the group is muted.
     */
    private TextView maskView;
    /**
     * The current user's group membership, set by the server and membership checks. It starts
     * false, so until one of them answers, the more-action listener treats the user as outside the
     * group.
     */
    private boolean isInGroup;
    /**
     * Latest login status per platform title for the peer. Subscription replies and presence
     * notifications fill it, and filterLoginState picks from it what the subtitle shows.
     */
    private HashMap<String, LoginStatus> loginStatusCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved fragment state under the support library's key before super.onCreate
        // keeps the fragment manager from restoring old fragments from the bundle.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);

        // If super.onCreate has already finished the activity, no views, listeners or
        // subscriptions are set up.
        if (isFinishing()) {
            return;
        }
        initChat();
        // initChat runs first so that targetId is filled before uploadPushEvent may pass it to the
        // secret chat screen.
        if (getIntent() != null) {
            uploadPushEvent(getIntent());
        }
    }

    /**
     * Inflates the chat action bar layout and keeps references to its title, suffix, subtitle,
     * options and call views. Options and call clicks go through a debounced listener into
     * onClick, so rapid taps do not start two screens; the back button goes to onClick directly.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_chat);
        actionBarTitle = actionBarView.findViewById(R.id.tv_chat_title);
        titleSuffix = actionBarView.findViewById(R.id.tv_chat_title_suffix);
        actionBarSubTitle = actionBarView.findViewById(R.id.tv_chat_sub_title);
        actionBarOptions = actionBarView.findViewById(R.id.imgbtn_chat_option);
        actionBarCall = actionBarView.findViewById(R.id.imgBtn_actionbar_conference_call);
        DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ChatActivity.this.onClick(v);
            }
        };
        actionBarOptions.setOnClickListener(debouncedOnClickListener);
        actionBarCall.setOnClickListener(debouncedOnClickListener);
        actionBarView.findViewById(R.id.imgbtn_chat_back).setOnClickListener(this);
    }

    /**
     * Two launch cases are checked on the data URI. A path containing the encrypted conversation
     * type's name hands off to SecretChatActivity with the same target id and closes this screen.
     * Otherwise, a rong scheme URI whose isFromPush parameter equals true is recorded with
     * RongPushClient as a notification event. Any other URI does nothing here.
     */
    private void uploadPushEvent(Intent intent) {
        if (intent.getData() != null && intent.getData().getPath().contains(Conversation.ConversationType.ENCRYPTED.getName())) {
            Intent secretChatIntent = new Intent(ChatActivity.this, SecretChatActivity.class);
            secretChatIntent.putExtra(Const.TARGET_ID, targetId);
            startActivity(secretChatIntent);
            finish();
        } else if (intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null && intent.getData().getQueryParameter("isFromPush").equals("true")) {
            RongPushClient.recordHWNotificationEvent(intent);
        }
    }

    /**
     * Reads the conversation from the Intent, wires the ChatFragment, then branches on the
     * conversation type to fill the action bar and mask from asynchronous lookups. The intent data
     * is dereferenced without checks, so the launch needs a data URI whose last path segment names
     * a conversation type and which carries a target id query parameter.
     */
    private void initChat() {
        setContentView(R.layout.rce_activity_chat);
        // Pairs with unregister in onDestroy. The onEventMainThread methods below receive events
        // only after this.
        EventBus.getDefault().register(this);
        maskView = findViewById(R.id.maskView);
        Intent intent = getIntent();

        // The last path segment is upper-cased with Locale.US so it matches the enum constant name
        // in any device locale; for example, a segment of group becomes GROUP. An unknown name
        // makes valueOf throw.
        conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
        targetId = intent.getData().getQueryParameter(Const.TARGET_ID);

        updateTitle();

        loginStatusCache = new HashMap<>();

        // The ChatFragment is looked up among the attached fragments rather than created here. If
        // none is found, chatFragment stays null.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
                // Hides action bar buttons while the fragment's more-action layout is open and
                // restores them when it closes. Both handlers do nothing once userType is ROBOT.
                chatFragment.setMoreActionStateListener(new OnMoreActionStateListener() {
                    @Override
                    public void onShownMoreActionLayout() {
                        if (UserType.ROBOT != userType) {
                            actionBarOptions.setVisibility(View.GONE);
                            // The call button's visibility is saved before hiding, so that
                            // onHiddenMoreActionLayout can restore whatever state the mute and
                            // role checks had left.
                            actionBarCallVisibility = actionBarCall.getVisibility();
                            actionBarCall.setVisibility(View.GONE);
                            maskView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onHiddenMoreActionLayout() {
                        if (UserType.ROBOT == userType) {
                            return;
                        }

                        // The saved call visibility is put back only when conference calls are
                        // enabled for staff.
                        if (FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()) {
                            actionBarView.setVisibility(View.VISIBLE);
                            actionBarCall.setVisibility(actionBarCallVisibility);
                        }
                        actionBarOptions.setVisibility(View.VISIBLE);
                        // When the user is in the group, the group info is fetched again. Unless
                        // the user is muted, options stay visible and the call button goes through
                        // the role rule in updateCallUIVisibility.
                        if (isInGroup) {
                            GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(GroupInfo result) {
                                    if (!shouldShowMaskView(result)) {
                                        actionBarOptions.setVisibility(View.VISIBLE);
                                        updateCallUIVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        // For groups, the mask follows membership and the group-wide mute flag.
                        // Outside the group it shows; in a muted group it shows the muting text;
                        // otherwise it hides. Only the group-level status is read here, not the
                        // member's own whitelist or blacklist entry.
                        if (Conversation.ConversationType.GROUP == conversationType) {
                            if (isInGroup) {
                                maskView.setVisibility(View.GONE);
                                GroupTask.GroupMuteStatus status = GroupTask.getInstance().getGroupMuteStatus(targetId);
                                if (GroupTask.GroupMuteStatus.MUTE_ON.getValue() == status.getValue()) {
                                    maskView.setVisibility(View.VISIBLE);
                                    maskView.setText(getResources().getString(R.string.rce_group_mutting));
                                } else {
                                    maskView.setVisibility(View.GONE);
                                }
                            } else {
                                maskView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }

        switch (conversationType) {
            case GROUP:
                // One group lookup drives the title, the member count suffix, the company
                // subtitle, the mute mask and the dismissal state. A server membership check then
                // decides whether the user may still act in the group.
                GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo result) {
                        chatFragment.setMemberCount(result.getMemberCnt());
                        actionBarTitle.setText(title);
                        actionBarSubTitle.setSingleLine();
                        actionBarSubTitle.setEllipsize(TextUtils.TruncateAt.END);
                        // Example: a group with 12 members gets the suffix (12) next to the title.
                        String suffix = "(" + result.getMemberCnt() + ")";
                        titleSuffix.setText(suffix);
                        // Company-wide groups show the company's full name and fall back to its
                        // short name. If neither exists, the subtitle is left as it was.
                        if (result.getType().equals(GroupInfo.GroupType.ALL) || result.getType().equals(GroupInfo.GroupType.COMPANY)) {
                            CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(result.getOrganizationId());
                            if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getFullName())) {
                                actionBarSubTitle.setText(companyInfo.getFullName());
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                            } else if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                                actionBarSubTitle.setText(companyInfo.getName());
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                            }
                        } else if (result.getType() == GroupInfo.GroupType.DEPARTMENT) {
                            // Department groups resolve the department's chief path and take the
                            // company from its first entry, using the same
                            // full-name-then-short-name order. An empty or null path hides the
                            // subtitle.
                            OrganizationTask.getInstance().getOrganizationChiefPath(result.getDepartId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                    if (organizationPathInfos != null && organizationPathInfos.size() > 0) {
                                        CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(organizationPathInfos.get(0).getId());
                                        if (companyInfo != null) {
                                            if (!TextUtils.isEmpty(companyInfo.getFullName())) {
                                                actionBarSubTitle.setText(companyInfo.getFullName());
                                            } else if (!TextUtils.isEmpty(companyInfo.getName())) {
                                                actionBarSubTitle.setText(companyInfo.getName());
                                            }
                                        }
                                        actionBarSubTitle.setVisibility(View.VISIBLE);

                                    } else {
                                        actionBarSubTitle.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            actionBarSubTitle.setVisibility(View.GONE);
                        }

                        // A muted user sees the mask and loses the voice input toggle, reply
                        // references and the call button. The keyboard is hidden but the draft
                        // text is kept, through clearEditText(false).
                        if (shouldShowMaskView(result)) {
                            if (chatFragment != null) {
                                chatFragment.hideRceVoiceInputToggle();
                            }
                            chatFragment.changeReferenceDisable(false);
                            maskView.setVisibility(View.VISIBLE);
                            actionBarCall.setVisibility(View.GONE);
                            clearEditText(false);
                            groupMute = true;
                        } else {
                            chatFragment.changeReferenceDisable(true);
                            maskView.setVisibility(View.GONE);
                            updateCallUIVisibility(View.GONE);
                        }

                        // Dismissal is checked after the mute branch, so it overrides it: a
                        // dismissed group also hides options and the call button and clears the
                        // draft.
                        if (result != null) {
                            if (result.getGroupStatus().equals(GroupTask.GroupStatus.DISMISS)) {
                                RceLog.d(TAG, "groupStatus dismiss");
                                actionBarOptions.setVisibility(View.GONE);
                                actionBarCall.setVisibility(View.GONE);
                                chatFragment.changeReferenceDisable(false);
                                maskView.setVisibility(View.VISIBLE);
                                // Empty text leaves a blank mask that only blocks the input area.
                                maskView.setText("");
                                clearEditText();
                            } else if (result.getGroupStatus().equals(GroupTask.GroupStatus.NORMAL)) {
                                RceLog.d(TAG, "groupStatus normal");
                                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_more));
                            }
                        }

                        // Looking up the current user's own member record on the server settles
                        // membership. GROUP_MEMBER_NOT_FOUND means the user is not a member, so
                        // the chat is locked as for a dismissed group. Any other error falls back
                        // to isMemberInGroup before deciding.
                        GroupTask.getInstance().getGroupMemberFromServer(targetId, IMTask.IMLibApi.getCurrentUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                            @Override
                            public void onSuccessOnUiThread(GroupSingleMemberInfo result) {
                                RceLog.d(TAG, "getGroupMemberFromServer: onSuccessOnUiThread: isInGroup: true");
                                isInGroup = true;
                                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_more));
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                if (errorCode == RceErrorCode.GROUP_MEMBER_NOT_FOUND) {
                                    RceLog.d(TAG, "getGroupMemberFromServer: GROUP_MEMBER_NOT_FOUND: isInGroup: false");
                                    isInGroup = false;
                                    actionBarOptions.setVisibility(View.GONE);
                                    actionBarCall.setVisibility(View.GONE);
                                    maskView.setVisibility(View.VISIBLE);
                                    chatFragment.changeReferenceDisable(false);
                                    maskView.setText("");
                                    clearEditText();
                                } else {
                                    GroupTask.getInstance().isMemberInGroup(targetId, IMTask.IMLibApi.getCurrentUserId(), new BooleanResultCallback() {

                                        @Override
                                        public void onTrueOnUiThread() {
                                            RceLog.d(TAG, "isMemberInGroup true");

                                            isInGroup = true;
                                            actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_more));
                                        }

                                        @Override
                                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                                            RceLog.d(TAG, "isMemberInGroup false");

                                            isInGroup = false;
                                            actionBarOptions.setVisibility(View.GONE);
                                            actionBarCall.setVisibility(View.GONE);
                                            maskView.setVisibility(View.VISIBLE);
                                            chatFragment.changeReferenceDisable(false);
                                            maskView.setText("");
                                            clearEditText();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                break;
            case PRIVATE:
                // The file transfer robot's private chat hides the call button and returns from
                // initChat at once. As a result, the presence subscription,
                // setActionBarVisibility, the input filter and the mask resizing below are not set
                // up for it.
                if (FeatureConfigManager.getInstance().getFileTransferRobotId().equals(targetId)) {
                    actionBarCall.setVisibility(View.GONE);
                    return;
                }
                // getStaffInfo takes two callbacks, and both run on success. The first sets
                // staffInfo, originalName and the call button according to IAM.granted, and
                // refreshes the cache only when a portrait URL exists. The second refreshes when
                // no staffInfo is held yet or the record changed. In both, a deleted staff member
                // gets an empty mask.
                UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        staffInfo = result;
                        if (!IAM.granted(targetId, staffInfo.isExecutive())) {
                            actionBarCall.setVisibility(View.GONE);
                        }

                        originalName = staffInfo.getName();
                        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                            refreshUserInfoCache(staffInfo);
                        }

                        if (staffInfo.isDeleted()) {
                            showMaskView(null);
                        }
                    }

                }, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {

                        if (staffInfo == null || Utils.isUserInfoChanged(staffInfo, result)) {
                            staffInfo = result;
                            refreshUserInfoCache(staffInfo);
                        }

                        if (staffInfo.isDeleted()) {
                            showMaskView(null);
                        }
                    }

                });
            // The private case above has no break, so a private chat continues into this case and
            // also gets the more-options icon.
            case APP_PUBLIC_SERVICE:
            case PUBLIC_SERVICE:
                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_more));
                break;
            default:
                RceLog.e(TAG, "conversation type error");
                break;
        }
        // Presence is subscribed before setActionBarVisibility sets userType, so at this point the
        // robot check in subscribeLoginStatus sees null.
        subscribeLoginStatus();
        setActionBarVisibility();
        // Input setup needs the fragment. The filter limits draft size, and the layout listener
        // keeps the mask covering the input box as it grows.
        if (chatFragment != null) {
            editText = chatFragment.getInputEditText();
            editText.setFilters(new InputFilter[]{inputFilter});
            editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    int oldh = oldBottom - oldTop;
                    // The first layout has an old height of 0 and is skipped, because no change
                    // can be measured yet.
                    if (oldh == 0) {
                        return;
                    }
                    int h = bottom - top;
                    int heightDifference = h - oldh;

                    if (heightDifference == 0) {
                        return;
                    }

                    // The mask grows or shrinks by the same amount as the input box. Example: if
                    // the input goes from 120 to 180 pixels tall, a 150-pixel mask becomes 210.
                    if (maskView != null) {
                        ViewGroup.LayoutParams lp = maskView.getLayoutParams();
                        lp.height = lp.height + heightDifference;
                        maskView.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    /**
     * A non-empty title query parameter is shown at once. Without one, public service chats fetch
     * the service name; other types leave the title unset here for later lookups to fill.
     */
    private void updateTitle() {
        title = getIntent().getData().getQueryParameter(Const.TITLE);
        if (TextUtils.isEmpty(title)) {
            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) ||
                    conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                PublicServiceTask.getInstance().getPublicServiceInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
                    @Override
                    public void onSuccessOnUiThread(PublicServiceInfo publicServiceInfo) {
                        if (publicServiceInfo != null) {
                            actionBarTitle.setText(publicServiceInfo.getName());
                        }
                    }
                });
            }
        } else {
            actionBarTitle.setText(title);
        }
    }

    /**
     * First applies the role-based call button rule. Then, for private chats, it looks up the
     * peer's user type. Robots and applications other than the file transfer robot lose the
     * subtitle, options, call button and input extension. The userType stored here is read later
     * by the more-action listener and by presence renewals.
     */
    private void setActionBarVisibility() {
        updateCallUIVisibility(View.GONE);
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    if (result != null) {
                        userType = result.getUserType();
                        if ((UserType.ROBOT == userType || UserType.APPLICATION == userType) && !targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                            actionBarSubTitleVisibility = false;
                            actionBarSubTitle.setVisibility(View.GONE);
                            actionBarOptions.setVisibility(View.GONE);
                            actionBarCall.setVisibility(View.GONE);
                            chatFragment.hideExtension();
                        }
                    }
                }
            });
        }
    }

    /**
     * VISIBLE is applied unconditionally. GONE is applied for public service chats and the file
     * transfer robot; otherwise it is applied only when conference calls are disabled for the
     * current user's role, staff or visitor. Example: for a staff user with staff conference calls
     * enabled, a GONE request leaves the button as it was.
     */
    private void updateCallUIVisibility(int visibility) {
        if (visibility == View.GONE) {
            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                    || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                    || targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                actionBarCall.setVisibility(visibility);
            } else {
                boolean isStaff = CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.STAFF);
                if (isStaff ? !FeatureConfigManager.getInstance().conferenceCallEnableAsStaff() : !FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor()) {
                    actionBarCall.setVisibility(visibility);
                }
            }
        } else {
            actionBarCall.setVisibility(visibility);
        }
    }

    /**
     * Decides whether the current user is blocked from sending in a group. The group manager is
     * never blocked. Anyone else is blocked when the group is muted and they are not whitelisted,
     * or when they are blacklisted. Examples: mute on with NORMAL gives true, mute on with
     * MUTE_WHITELIST gives false, and mute off with MUTE_BLACKLIST gives true. The member status
     * stays NORMAL when the list is null or lacks the user.
     */
    private boolean shouldShowMaskView(GroupInfo result) {
        GroupTask.GroupMuteStatus muteStatus = result.getGroupMuteStatus();
        List<GroupMemberInfo> memberInfos = result.getMembers();
        GroupTask.GroupMemberMuteStatus memberMuteStatus = GroupTask.GroupMemberMuteStatus.NORMAL;
        String myId = IMTask.IMKitApi.getCurrentUserId();
        if (memberInfos != null) {
            for (GroupMemberInfo memberInfo : memberInfos) {
                if (myId.equals(memberInfo.getMemberId())) {
                    memberMuteStatus = memberInfo.getMemberMuteStatus();
                }
            }
        }

        return !result.getManagerId().equals(myId) &&
                ((muteStatus == GroupTask.GroupMuteStatus.MUTE_ON && memberMuteStatus != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST)
                        || memberMuteStatus == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
    }

    /**
     * Shows the mask with the given text, using empty text for null or empty content. Visibility
     * is changed only when the mask is not already visible.
     */
    private void showMaskView(String content) {
        if (TextUtils.isEmpty(content)) {
            maskView.setText("");
        } else {
            maskView.setText(content);
        }
        if (maskView.getVisibility() != View.VISIBLE) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Options opens the detail screen under request 21 with the type, target and title. Back
     * either sends a push-launched chat to MainActivity, asks whether to stop location sharing, or
     * finishes and notifies the conversation list. Call is refused while a conference call is
     * active; otherwise it opens member selection for groups or direct call setup for private
     * chats, and does nothing for other types.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtn_chat_option) {
            Intent intent = getChatDetailIntent();

            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.NAME, title);
            startActivityForResult(intent, 21);
        } else if (v.getId() == R.id.imgbtn_chat_back) {
            // Chats opened from a push go to MainActivity on back instead of only finishing.
            if (isPush) {
                startActivity(new Intent(ChatActivity.this, MainActivity.class));
                finish();
                return;
            }
            if (chatFragment.isLocationSharing()) {
                chatFragment.showQuitLocationSharingDialog(this);
            } else {
                finish();
                needToConversationList();
            }
        } else if (v.getId() == R.id.imgBtn_actionbar_conference_call) {
            if (ConferenceCallClient.getInstance().isConferenceCallActive()) {
                Toast.makeText(this, R.string.rce_conference_call_active, Toast.LENGTH_SHORT).show();
                return;
            }

            if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                Intent intent = new Intent(ChatActivity.this, ConferenceCallSelectMemberActivity.class);
                intent.putExtra(Const.GROUP_ID, targetId);
                intent.putExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION);
                startActivity(intent);
            } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                ArrayList<String> friendArray = new ArrayList<>();
                friendArray.add(targetId);
                Intent intent = new Intent(ChatActivity.this, CallOpeningActivity.class);
                intent.putExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION);
                intent.putStringArrayListExtra(Const.ADD_MEMBERS, friendArray);
                startActivity(intent);
            }
        }
    }

    /**
     * Groups map to the group detail screen and both public service types to the public service
     * detail screen. Every other type, private included, maps to the private detail screen.
     */
    private Intent getChatDetailIntent() {
        Intent intent = new Intent();
        switch (conversationType) {
            case GROUP:
                intent.setClass(ChatActivity.this, GroupChatDetailActivity.class);
                break;
            case APP_PUBLIC_SERVICE:
            case PUBLIC_SERVICE:
                intent.setClass(ChatActivity.this, PublicServiceChatDetailActivity.class);
                break;
            default:
                intent.setClass(ChatActivity.this, PrivateChatDetailActivity.class);
                break;
        }

        return intent;
    }

    /**
     * Handles OK results by request code. Code 32 starts a multi-party call with the user ids of
     * the returned contacts, 21 applies the title and member count from the detail screen, and
     * SELECT_CONTACT inserts a mention. A forward-done result resets the fragment's more-action
     * state, and everything else goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 32) {
                List<StaffInfo> targetIds = null;
                // Reading parcelables from the returned Intent can throw on malformed extras. The
                // exception is logged and the list stays null, so no call starts.
                try {
                    targetIds = data.getParcelableArrayListExtra("selectedContacts");
                } catch (Exception e) {
                    RceLog.d(TAG, "security audit－invalid data may cause a denial of service");
                }

                ArrayList<String> invitedList = new ArrayList<>();
                if (targetIds != null) {
                    for (StaffInfo staffInfo : targetIds) {
                        invitedList.add(staffInfo.getUserId());
                    }
                    LibCallContext.startMultiCall(ChatActivity.this, invitedList, 1);
                }
            }
            // This is a separate if, so after request 32 the final else below also passes the
            // result to super.onActivityResult.
            if (requestCode == 21) {
                if (data != null) {
                    String name = data.getStringExtra(Const.TITLE);
                    if (!TextUtils.isEmpty(name)) {
                        this.title = name;
                    }
                    // -1 marks an absent member count and leaves the suffix unchanged; a returned
                    // 8 makes the suffix (8).
                    int memberCount = data.getIntExtra(Const.MEMBER_COUNT, -1);
                    if (memberCount != -1) {
                        chatFragment.setMemberCount(memberCount);
                        titleSuffix.setText("(" + memberCount + ")");
                    }
                    actionBarTitle.setText(this.title);
                } else {
                    this.finish();
                }
            } else if (requestCode == IntentRequestCode.SELECT_CONTACT) {
                // Choosing all members inserts a mention of a synthetic user with id ALL, the
                // localized all-members label and an empty portrait URI.
                if (data.getBooleanExtra(Const.ALL_MEMBER, false)) {
                    UserInfo userInfo = new UserInfo("ALL", getString(R.string.rce_mention_all_member), Uri.parse(""));
                    RongMentionManager.getInstance().mentionMember(userInfo);
                } else {
                    try {
                        UserInfo userInfo = data.getParcelableExtra(Const.USER_INFO);
                        RongMentionManager.getInstance().mentionMember(userInfo);
                    } catch (Exception e) {
                        RceLog.d(TAG, "security audit－invalid data may cause a denial of service");
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == ForwardConst.RESULT_FORWARD_DONE) {
            chatFragment.resetMoreActionState();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both listeners are set through library-wide setters, so they are installed on resume and
     * cleared in onPause. That way only the resumed chat acts on mention and typing callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                Intent intent = new Intent(ChatActivity.this, ChatMentionActivity.class);
                intent.putExtra(Const.TARGET_ID, targetId);
                startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT);
                return true;
            }
        });

        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, final Collection<TypingStatus> typingStatusSet) {
                // Typing updates for other conversations are ignored. Subtitle changes are posted
                // to the UI handler rather than made inside the callback.
                if (type.equals(conversationType) && targetId.equals(ChatActivity.this.targetId)) {
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (typingStatusSet.size() > 0) {
                                String text = "";
                                Iterator<TypingStatus> iterator = typingStatusSet.iterator();
                                // Only the first entry's content type chooses the label. The text
                                // message type shows the typing string, the voice message type
                                // shows the speaking string, and any other type shows an empty
                                // label.
                                String typingMessageType = iterator.hasNext() ? iterator.next().getTypingContentType() : "";
                                if (typingMessageType.equals("RC:TxtMsg")) {
                                    text = getString(R.string.rce_typing);
                                } else if (typingMessageType.equals("RC:VcMsg")) {
                                    text = getString(R.string.rce_speaking);
                                }
                                SpannableString spannableString = new SpannableString(text);
                                // The single-argument AbsoluteSizeSpan takes pixels, so the label
                                // is drawn at 34 px.
                                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(34);
                                spannableString.setSpan(sizeSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                actionBarSubTitle.setText(spannableString);
                            } else {
                                // An empty set means the peer stopped typing, so the subtitle
                                // returns to the best presence status.
                                LoginStatus loginStatus = filterLoginState(loginStatusCache);
                                if (actionBarSubTitleVisibility) {
                                    actionBarSubTitle.setVisibility(View.VISIBLE);
                                    actionBarSubTitle.setText(getDisplayTitle(loginStatus));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        RongMentionManager.getInstance().setMentionedInputListener(null);
        RongIMClient.setTypingStatusListener(null);
    }

    /**
     * Presence is unsubscribed and any pending renewal removed before unregistering from EventBus.
     */
    @Override
    protected void onDestroy() {
        unSubscribeLoginStatus();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Back goes to the fragment first. Only when the fragment does not consume it does the
     * activity apply the same exit rules as the back button in onClick. The method returns false
     * in every path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (chatFragment != null && !chatFragment.onBackPressed()) {
                if (isPush) {
                    startActivity(new Intent(ChatActivity.this, MainActivity.class));
                    finish();
                    return true;
                }
                if (chatFragment.isLocationSharing()) {
                    chatFragment.showQuitLocationSharingDialog(this);
                } else {
                    finish();
                    needToConversationList();
                }
            }
        }
        return false;
    }

    /**
     * Public service chats close without the event; other types post BackToConversationListEvent
     * on the RongContext event bus.
     */
    private void needToConversationList() {
        if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                || conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            return;
        }
        RongContext.getInstance().getEventBus().post(new Event.BackToConversationListEvent());
    }

    /**
     * A presence push for this peer replaces the cached status for its platform. The subtitle then
     * shows the newest non-offline status across all platforms.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PresenceNotificationMessage message) {
        if (message.getTargetId().equals(targetId)) {
            LoginStatus loginStatus = new LoginStatus(message.getTitle(), LoginStatus.LOGIN_STATUS.fromString(message.getValue()), message.getUpdateDt());
            loginStatusCache.put(loginStatus.getPlatform(), loginStatus);
            LoginStatus status = filterLoginState(loginStatusCache);
            if (actionBarSubTitleVisibility) {
                actionBarSubTitle.setVisibility(View.VISIBLE);
                actionBarSubTitle.setText(getDisplayTitle(status));
            }
        }
    }

    /**
     * Removing reSubscribe stops a pending renewal from subscribing again after the screen is
     * destroyed.
     */
    private void unSubscribeLoginStatus() {
        // Every private chat subscribed at start, while userType was still null, robots included.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            PresenceTask.getInstance().unsubscribeLoginStatus(targetId);
            if (reSubscribe != null) {
                TaskManager.getInstance().getUiHandler().removeCallbacks(reSubscribe);
            }
        }
    }

    /**
     * Subscribes to the peer's login status, fills loginStatusCache from the reply and shows the
     * best status. When the reply has a positive duration, a renewal that calls this method again
     * is posted after that many seconds, so the chain continues until onDestroy removes it. Each
     * renewal rechecks userType, which by then may mark a robot and end the chain.
     */
    private void subscribeLoginStatus() {
        if (conversationType == Conversation.ConversationType.PRIVATE && userType != UserType.ROBOT) {
            PresenceTask.getInstance().subscribeLoginStatus(targetId, new SimpleResultCallback<PresenceInfo>() {
                @Override
                public void onSuccessOnUiThread(PresenceInfo presenceInfo) {
                    // A reply that arrives after finish is dropped.
                    if (isFinishing()) {
                        return;
                    }

                    if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        actionBarSubTitleVisibility = false;
                        actionBarSubTitle.setVisibility(View.GONE);
                    }

                    if (presenceInfo != null) {
                        List<PresenceInfo.DatasEntity> datas = presenceInfo.getDatas();
                        if (datas != null && datas.size() > 0) {
                            for (PresenceInfo.DatasEntity entity : datas) {
                                loginStatusCache.put(entity.getTitle(), new LoginStatus(entity.getTitle(), LoginStatus.LOGIN_STATUS.fromString(entity.getValue()), entity.getUpdateDt()));
                            }
                            LoginStatus status = filterLoginState(loginStatusCache);
                            if (status != null && actionBarSubTitleVisibility) {
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                                actionBarSubTitle.setText(getDisplayTitle(status));
                            }
                        } else {
                            // A reply with no platform data shows the peer as offline, using a
                            // status with an empty platform and time 0.
                            LoginStatus loginStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
                            if (actionBarSubTitleVisibility) {
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                                actionBarSubTitle.setText(getDisplayTitle(loginStatus));
                            }
                        }

                        final long delay = presenceInfo.getDuration();
                        if (delay > 0) {
                            reSubscribe = new Runnable() {
                                @Override
                                public void run() {
                                    subscribeLoginStatus();
                                }
                            };
                            // Duration is in seconds; for example, 300 becomes a 300000 ms delay.
                            TaskManager.getInstance().getUiHandler().postDelayed(reSubscribe, delay * 1000);
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the most recently updated status among platforms that are not offline; on equal times,
     * the first one met in map order stays. Example: mobile online at 100 and another platform
     * busy at 250 gives the busy one. An empty or all-offline map yields a new offline status with
     * an empty platform and time 0, so callers get a non-null result.
     */
    private LoginStatus filterLoginState(HashMap<String, LoginStatus> loginStatusCache) {
        LoginStatus dstStatus = null;
        for (LoginStatus loginStatus : loginStatusCache.values()) {
            if (LoginStatus.LOGIN_STATUS.offline.equals(loginStatus.getStatus())) {
                continue;
            }

            if (dstStatus == null) {
                dstStatus = loginStatus;
            } else if (dstStatus.getUpdateDt() < loginStatus.getUpdateDt()) {
                dstStatus = loginStatus;
            }
        }

        if (dstStatus == null) {
            dstStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
        }

        return dstStatus;
    }

    /**
     * Builds the subtitle as an optional platform prefix followed by a status label. Only the
     * mobile platform key adds a prefix; for example, a mobile online status gives the mobile
     * label followed by the online label. A null status returns null instead of any text.
     */
    private String getDisplayTitle(LoginStatus loginStatus) {
        Resources resources = getResources();
        String displayTitle = "";
        switch (loginStatus.getPlatform()) {
            case "Login_Status_Mobile":
                displayTitle = resources.getString(R.string.rce_login_platform_mobile);
                break;
            default:
                break;
        }

        LoginStatus.LOGIN_STATUS status = loginStatus.getStatus();
        if (status == null) {
            displayTitle = null;
        } else {
            switch (status) {
                case online:
                    displayTitle += resources.getString(R.string.rce_login_status_online);
                    break;
                case busy:
                    displayTitle += resources.getString(R.string.rce_login_status_busy);
                    break;
                case left:
                    displayTitle += resources.getString(R.string.rce_login_status_left);
                    break;
                case offline:
                    displayTitle += resources.getString(R.string.rce_login_status_offline);
                    break;
                default:
                    break;
            }
        }

        return displayTitle;
    }

    /**
     * Every forbidden-words event shows an empty mask; the handler does not check which group it
     * names.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Event.GroupChatForbiddenWords chatForbiddenWords) {
        if (isFinishing()) {
            return;
        }

        if (maskView != null) {
            maskView.setText("");
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For this group, the new name and member count are shown at once, then membership is
     * rechecked. A member gets, in that priority, the dismissed lockout, the muting mask or open
     * input. A non-member is locked out. Unlike initChat's mute branch, here the muting text is
     * set and the draft cleared.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        final GroupInfo groupInfo = event.getGroupInfo();

        if (targetId.equals(groupInfo.getId())) {
            title = groupInfo.getName();
            chatFragment.setMemberCount(groupInfo.getMemberCnt());
            actionBarTitle.setText(title);
            actionBarTitle.setVisibility(View.VISIBLE);
            String suffix = "(" + groupInfo.getMemberCnt() + ")";
            titleSuffix.setText(suffix);
            titleSuffix.setVisibility(View.VISIBLE);

            GroupTask.getInstance().isMemberInGroup(targetId, IMTask.IMLibApi.getCurrentUserId(), new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    RceLog.d(TAG, "isMemberInGroup true");

                    isInGroup = true;
                    actionBarOptions.setVisibility(View.VISIBLE);
                    actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_more));

                    if (groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                        actionBarOptions.setVisibility(View.GONE);
                        actionBarCall.setVisibility(View.GONE);
                        maskView.setVisibility(View.VISIBLE);
                        chatFragment.changeReferenceDisable(false);
                        maskView.setText("");
                        clearEditText();
                    } else if (shouldShowMaskView(groupInfo)) {
                        maskView.setVisibility(View.VISIBLE);
                        chatFragment.changeReferenceDisable(false);
                        maskView.setText(getResources().getString(R.string.rce_group_mutting));
                        clearEditText();
                        actionBarCall.setVisibility(View.GONE);
                    } else {
                        maskView.setVisibility(View.GONE);
                        chatFragment.changeReferenceDisable(true);
                        updateCallUIVisibility(View.GONE);
                    }
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    RceLog.d(TAG, "isMemberInGroup false");

                    isInGroup = false;
                    actionBarCall.setVisibility(View.GONE);
                    actionBarOptions.setVisibility(View.GONE);
                    chatFragment.changeReferenceDisable(false);
                    maskView.setVisibility(View.VISIBLE);
                    maskView.setText("");
                    clearEditText();
                }
            });
        }

    }

    /**
     * Closes this chat when the back-to-list event arrives, unless it is already finishing.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        if (isFinishing()) {
            return;
        }
        finish();
    }

    /**
     * In groups, the alias updates the IM kit's per-group user cache. In other chats, the title
     * shows the alias, or the original staff name when the alias was cleared.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Event.AliasChangedEvent event) {
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            GroupUserInfo groupUserInfo = new GroupUserInfo(targetId, event.getUserId(), event.getAlias());
            IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
        } else {
            final String alias = event.getAlias();
            if (TextUtils.isEmpty(alias)) {
                actionBarTitle.setText(originalName);
            } else {
                title = alias;
                actionBarTitle.setText(alias);
            }
        }
    }

    /**
     * Reacts to mute notifications for this group that another user performed; operations by the
     * current user are ignored. The user's own mute status is read from the local database.
     * Opening group mute blocks input unless the user is whitelisted, and keeps the draft. Closing
     * it reopens input unless the user is blacklisted. Adding or removing a mute applies only when
     * the current user is among the target user ids.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(GroupTask.GroupMuteEvent event) {
        final GroupNotifyMessage message = event.getGroupNotifyMessage();

        String myId = IMTask.IMKitApi.getCurrentUserId();

        GroupMemberInfo memberInfo = GroupTask.getInstance().getGroupMemberFromDb(event.getGroupId(), myId);
        if (targetId.equals(event.getGroupId())) {
            if (!event.getGroupNotifyMessage().getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                switch (message.getActionType()) {
                    case ACTION_MUTE_OPEN:
                        if (chatFragment != null) {
                            chatFragment.hideRceVoiceInputToggle();
                        }
                        if (memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                            maskView.setVisibility(View.GONE);
                            updateGroupMute(false);
                            chatFragment.changeReferenceDisable(true);
                        } else {
                            chatFragment.changeReferenceDisable(false);
                            maskView.setVisibility(View.VISIBLE);
                            updateGroupMute(true);
                            clearEditText(false);
                            actionBarCall.setVisibility(View.GONE);
                        }
                        break;
                    case ACTION_MUTE_CLOSE:
                        if (memberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                            maskView.setVisibility(View.VISIBLE);
                            updateGroupMute(true);
                            chatFragment.changeReferenceDisable(false);
                            clearEditText();
                            actionBarCall.setVisibility(View.GONE);
                        } else {
                            maskView.setVisibility(View.GONE);
                            updateGroupMute(false);
                            chatFragment.changeReferenceDisable(true);
                        }
                        break;
                    case ACTION_MUTE_ADD:
                        if (message.getTargetUserIds().contains(myId)) {
                            maskView.setVisibility(View.VISIBLE);
                            updateGroupMute(true);
                            chatFragment.changeReferenceDisable(false);
                            clearEditText();
                            actionBarCall.setVisibility(View.GONE);
                        }
                        break;
                    case ACTION_MUTE_REMOVE:
                        if (message.getTargetUserIds().contains(myId)) {
                            maskView.setVisibility(View.GONE);
                            updateGroupMute(false);
                            chatFragment.changeReferenceDisable(true);
                            // Unmuting passes VISIBLE, which updateCallUIVisibility applies
                            // without the role check.
                            updateCallUIVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stores the flag and has the fragment reload its current message list after the mute state
     * changes.
     */
    private void updateGroupMute(boolean mute) {
        this.groupMute = mute;
        chatFragment.updateCurrentMsgList();
    }

    /**
     * Returns the flag set by initChat's mute branch or by updateGroupMute. GroupInfoUpdateEvent
     * does not change it.
     */
    public boolean isGroupMute() {
        return this.groupMute;
    }

    /**
     * Only a disabled notice for this app public service chat opens a dialog, and that dialog
     * cannot be cancelled. Confirming clears the conversation's messages and closes the screen;
     * the negative button handler does nothing here.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final Event.PublicServiceDisabledEvent event) {
        if (event.getTargetId().equals(targetId) && !event.getEnable() && conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            PromptDialog promptDialog = PromptDialog.newInstance(this, getString(R.string.rce_pubic_service_disabled));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.APP_PUBLIC_SERVICE, event.getTargetId(), null);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            promptDialog.disableCancel();
            promptDialog.setCancelable(false);
            promptDialog.show();
        }
    }

    /**
     * Upper bound in bytes of the GB18030-encoded draft, not in characters.
     */
    private final int MAX_INPUT_LENGTH = 25000;
    private final String GB18030 = "GB18030";
    /**
     * Rejects an edit by returning an empty replacement when the bytes of the current text plus
     * the inserted text exceed the cap; otherwise it keeps the insertion. The whole current text
     * is counted, including any range the edit replaces. Example: a 24,990-byte draft plus a
     * 20-byte paste sums to 25,010, so the paste is dropped, while a 10-byte paste reaches exactly
     * 25,000 and is kept.
     */
    InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            int destLen;
            int sourceLen;
            int lenSum = 0;
            try {
                destLen = dest.toString().getBytes(GB18030).length;
                sourceLen = source.toString().getBytes(GB18030).length;
                lenSum = destLen + sourceLen;
                RceLog.d("tag", "String.valueOf(destLen + sourceLen)=" + String.valueOf(destLen + sourceLen));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }

            if (lenSum > MAX_INPUT_LENGTH) {
                return "";
            }

            return source;
        }
    };


    /**
     * Clears the draft text as well as focus and the keyboard.
     */
    public void clearEditText() {
        clearEditText(true);
    }

    /**
     * With clearText false, the draft is kept and only focus, selection and the soft keyboard are
     * dropped. Before initChat has captured the fragment's input, this does nothing.
     */
    public void clearEditText(boolean clearText) {
        if (editText == null) {
            return;
        }
        if (clearText) {
            editText.setText("");
        }

        editText.clearFocus();
        editText.setSelected(false);
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Skips the file transfer robot. Otherwise the alias wins over the name for both the title and
     * the cached user info. A missing portrait URL is replaced by a default avatar generated from
     * the real name and user id, and the result is pushed into RongIM's user info cache.
     */
    private void refreshUserInfoCache(StaffInfo staffInfo) {
        if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            return;
        }
        String name = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            name = staffInfo.getAlias();
        }

        title = name;
        actionBarTitle.setText(name);

        String portraitUrl = staffInfo.getPortraitUrl();
        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), name, null);
        userInfo.setPortraitUri(Uri.parse(TextUtils.isEmpty(portraitUrl) ? DefaultPortraitGenerate.generateDefaultAvatar(staffInfo.getName(), staffInfo.getUserId()) : portraitUrl));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }
}
