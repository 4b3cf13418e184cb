/*
 * Base fragment for a person's profile page, built from the StaffInfo passed in the "staffInfo"
 * argument. onCreate copies the id, name and alias out of that object and loads the own cached
 * profile. onCreateView inflates the shared layout and hides the friend button, the request notice
 * and the action row. It then wires the chat, Ding, phone, moments and add-friend taps and starts
 * the friend-relationship lookup. When that returns, updateUIWithFriendState is the hook where
 * subclasses decide what to show, using the helpers here for the friend area, phone row, superior
 * row and real-name line. updateStaffInfo and updateBaseInfo refresh the name and portrait later.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.ListItemTextView;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;
import io.rongcloud.moment.kit.activity.BaseFeedActivity;
import io.rongcloud.moment.kit.activity.PrivateMomentActivity;

/**
 * 个人资料页的公共部分：头像、名字、资料区（由子类填）、动态入口、加好友，
 * 以及发消息、音视频通话、Ding、打电话四个按钮。
 * 参数 "staffInfo" 是要显示的人；宿主 Intent 里的 Const.IS_SELECT、Const.FROM_FRIEND 决定来源。
 */
public abstract class UserDetailBaseFragment extends Fragment {
    /** 通知宿主是否显示标题栏右侧的资料设置按钮。 */
    public interface OptionShowObserver {
        void showOption(boolean visible);
    }

    /** 从好友申请列表打开时 Intent 里的标记。 */
    public static final String EXTRA_FROM_FRIEND_REQUEST = "fromFriendRequest";

    /**
     * Set by the host through setOptionObserver; it stays null if the host never sets it.
     */
    protected OptionShowObserver optionShowObserver;
    /** 子类把资料行加到这里。 */
    protected ViewGroup detailInfoLayout;
    protected View momentLayout;
    /** 发消息、通话、Ding、打电话这一排按钮。 */
    protected View llChatButton;
    protected View btFriend;
    protected TextView showName;
    /** 显示的人的 id。 */
    protected String userId;
    protected StaffInfo myStaffInfo;
    protected String name;
    protected String alias;
    /** 名字只显示到倒数第二个字（访客看非好友的员工）。 */
    protected boolean hideFullName;
    /** 开了水印时各行用透明背景，水印才看得见。 */
    protected boolean isOpenWaterMark;
    /**
     * Latest relationship from FriendTask; null until the lookup returns, and
     * getFriendRelationship turns null into a non-friend placeholder.
     */
    protected FriendRelationship friendRelationship;

    /**
     * The displayed person, as passed in or last updated. When null, no portrait is drawn and the
     * phone button reports that there is no number.
     */
    private StaffInfo shownStaffInfo;
    private AsyncImageView portraitView;
    private TextView subNameView;
    private View friendRequestContent;
    private TextView friendRequestText;

    public void setOptionObserver(OptionShowObserver observer) {
        this.optionShowObserver = observer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            shownStaffInfo = args.getParcelable("staffInfo");
        }
        if (shownStaffInfo != null) {
            userId = shownStaffInfo.getUserId();
            name = shownStaffInfo.getName();
            alias = shownStaffInfo.getAlias();
        }
        // userId is forced to be non-null, so later calls such as userId.equals(...) cannot throw.
        if (userId == null) {
            userId = "";
        }
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (myStaffInfo == null) {
            // 没有缓存的自己时按普通员工处理，避免各处判空
            myStaffInfo = new StaffInfo();
        }
        // 访客看非好友的员工时只显示名字的前几个字（由 VisitorDetailFragment 使用）
        hideFullName = shownStaffInfo != null && UserType.STAFF.equals(shownStaffInfo.getUserType());
        // Read once at creation; a later change to the watermark setting is seen only by a new
        // fragment.
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_fragment_user_detail_base, container, false);
        detailInfoLayout = view.findViewById(R.id.rce_detail_info_container);
        momentLayout = view.findViewById(R.id.rce_moment_ll);
        llChatButton = view.findViewById(R.id.rce_chat_button_ll);
        btFriend = view.findViewById(R.id.btn_add_friend);
        showName = view.findViewById(R.id.tv_user_name);
        subNameView = view.findViewById(R.id.tv_user_sub_name);
        portraitView = view.findViewById(R.id.img_user_portrait);
        friendRequestContent = view.findViewById(R.id.rce_friend_request_ll);
        friendRequestText = view.findViewById(R.id.tv_friend_request);

        // The alias is preferred over the real name here and everywhere else the header name or
        // chat title is set.
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        updatePortrait();
        // The friend button and request notice start hidden; initFriendRequestView and
        // updateFriendInfo change them later.
        btFriend.setVisibility(View.GONE);
        friendRequestContent.setVisibility(View.GONE);
        // 按钮行先隐藏，取到好友关系后由子类决定是否显示（自己的资料页始终不显示）
        llChatButton.setVisibility(View.GONE);

        view.findViewById(R.id.rce_send_message_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat title follows the same alias-first rule as the header.
                RongIM.getInstance().startPrivateChat(getActivity(), userId, !TextUtils.isEmpty(alias) ? alias : name);
            }
        });
        view.findViewById(R.id.rce_proflie_pin_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ding 通过单聊送达
                RongIM.getInstance().startPrivateChat(getActivity(), userId, !TextUtils.isEmpty(alias) ? alias : name);
            }
        });
        view.findViewById(R.id.rce_profile_phone_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is tried first, then the desk phone; with neither, a toast is
                // shown instead of dialing.
                String number = shownStaffInfo == null ? null : shownStaffInfo.getMobile();
                if (TextUtils.isEmpty(number) && shownStaffInfo != null) {
                    number = shownStaffInfo.getTel();
                }
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(getActivity(), R.string.rce_no_phone_number, Toast.LENGTH_SHORT).show();
                } else {
                    dial(number);
                }
            }
        });
        momentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivateMomentActivity.class);
                intent.putExtra(BaseFeedActivity.EXTRA_USER_ID, userId);
                startActivity(intent);
            }
        });
        btFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
                intent.putExtra(Const.USER_ID, userId);
                startActivity(intent);
            }
        });
        // Started last, after every view field is assigned, so the callback finds the views in
        // place when it reaches updateUIWithFriendState.
        loadFriendRelationship();
        return view;
    }

    private void updatePortrait() {
        // Called from onCreateView and updateStaffInfo; nothing is drawn before the view exists or
        // when there is no profile.
        if (portraitView == null || shownStaffInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(shownStaffInfo.getPortraitUrl())) {
            // Without a URL, the id-and-name form of setAvatar is used, with the default portrait
            // drawable.
            portraitView.setAvatar(userId, name, R.drawable.rc_default_portrait);
        } else {
            portraitView.setAvatar(shownStaffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        }
    }

    /**
     * 取好友关系，取到后交给 updateUIWithFriendState。
     */
    private void loadFriendRelationship() {
        // An empty id means no lookup runs, so updateUIWithFriendState is never called for it.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        FriendTask.getInstance().getFriendRelationShip(userId, new SimpleResultCallback<FriendRelationship>() {
            @Override
            public void onSuccessOnUiThread(FriendRelationship relationship) {
                // Results that arrive after the view has been destroyed are ignored.
                if (getView() == null) {
                    return;
                }
                // A null result never overwrites a relationship already held, but the first result
                // is stored even if null. updateUIWithFriendState runs in both cases.
                if (friendRelationship == null || relationship != null) {
                    friendRelationship = relationship;
                }
                updateUIWithFriendState();
            }
        });
    }

    /**
     * 还没取到好友关系时按“不是好友”处理。
     */
    public FriendRelationship getFriendRelationship() {
        if (friendRelationship == null) {
            // Returns a new placeholder on each call, built from the id and null, so callers need
            // no null check.
            return new FriendRelationship(userId, null);
        }
        return friendRelationship;
    }

    /**
     * 好友关系取到后调用，子类据此决定显示哪些内容。
     */
    protected void updateUIWithFriendState() {
    }

    public boolean isFromFriendRequestList() {
        // Returns false when the fragment is not attached to an activity.
        return getActivity() != null && getActivity().getIntent().getBooleanExtra(EXTRA_FROM_FRIEND_REQUEST, false);
    }

    /**
     * 从选人页的搜索结果打开（只看资料，不聊天）。
     */
    public boolean isFromSearchSelect() {
        return getActivity() != null && getActivity().getIntent().getBooleanExtra(Const.IS_SELECT, false);
    }

    /**
     * 非好友时的加好友区域。
     *
     * @param invited 已有待验证的好友申请
     */
    public void initFriendRequestView(boolean invited) {
        // On the own profile there is no friend button and no request notice. This relies on
        // myStaffInfo being non-null, which onCreate ensures.
        if (userId.equals(myStaffInfo.getUserId())) {
            btFriend.setVisibility(View.GONE);
            setFriendRequestContentVisible(false);
            return;
        }
        btFriend.setVisibility(View.VISIBLE);
        // A pending request disables the button and shows the waiting text plus the sent notice.
        // Otherwise the button is enabled and reset to the add-friend text, so a view that earlier
        // showed the waiting state is restored.
        if (invited) {
            btFriend.setEnabled(false);
            // The label changes only when the view is actually a Button; other view types keep
            // their own content.
            if (btFriend instanceof Button) {
                ((Button) btFriend).setText(R.string.rce_friend_request_waiting);
            }
            friendRequestText.setText(R.string.rce_friend_request_sent);
            setFriendRequestContentVisible(true);
        } else {
            btFriend.setEnabled(true);
            if (btFriend instanceof Button) {
                ((Button) btFriend).setText(R.string.rce_add_friend);
            }
            setFriendRequestContentVisible(false);
        }
    }

    public void setFriendRequestContentVisible(boolean visible) {
        if (friendRequestContent != null) {
            friendRequestContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 手机号行：点一下可以呼叫或复制。
     */
    public void initCellPhoneAction(View container) {
        final ListItemTextView cellphone = container.findViewById(R.id.liv_cellphone);
        if (cellphone == null) {
            return;
        }
        cellphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = cellphone.getDetail();
                // Masked numbers (containing "*"), the "-" placeholder and empty values are not
                // actionable, so taps on them do nothing.
                if (TextUtils.isEmpty(number) || number.contains("*") || "-".equals(number)) {
                    return;
                }
                OptionsPopupDialog.newInstance(getActivity(),
                        new String[]{getString(R.string.rce_dial), getString(R.string.rce_copy)})
                        .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                            @Override
                            public void onOptionsItemClicked(int which) {
                                // Index 0 dials and index 1 copies, matching the order of the
                                // option array above.
                                if (which == 0) {
                                    dial(number);
                                } else if (which == 1) {
                                    copy(number);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * 名字下面一行：有备注名时显示本名。
     */
    public void initStarContactInfo() {
        if (subNameView == null) {
            return;
        }
        // The real-name line shows only when an alias exists and differs from a non-empty name; in
        // every other case it is hidden.
        if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(name) && !alias.equals(name)) {
            subNameView.setText(getString(R.string.rce_user_real_name, name));
            subNameView.setVisibility(View.VISIBLE);
        } else {
            subNameView.setVisibility(View.GONE);
        }
    }

    public void dial(String number) {
        if (TextUtils.isEmpty(number) || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // resolveActivity avoids starting an Intent no app can handle; when no dialer exists, a
        // toast is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.rce_no_dial_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void copy(String text) {
        // If the clipboard service is missing, both the copy and the toast are skipped.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            Toast.makeText(getActivity(), R.string.rce_copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上级一行：取上级的资料显示名字，点击打开上级的资料；没有上级时隐藏。
     */
    public void updateManagerInfo(final String supervisorId, final View container) {
        final ListItemTextView superior = container.findViewById(R.id.liv_superior);
        if (superior == null) {
            return;
        }
        // With no supervisor id, the row is hidden without a lookup.
        if (TextUtils.isEmpty(supervisorId)) {
            setSuperiorVisibility(false, container);
            return;
        }
        UserTask.getInstance().getStaffInfo(supervisorId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // The row is also hidden when the lookup returns nothing or the fragment has left
                // its activity.
                if (staffInfo == null || getActivity() == null) {
                    setSuperiorVisibility(false, container);
                    return;
                }
                superior.setDetail(!TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getAlias() : staffInfo.getName());
                superior.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, supervisorId);
                        startActivity(intent);
                    }
                });
                // Even when the supervisor is found, the row shows only if the org-structure
                // feature is enabled.
                setSuperiorVisibility(FeatureConfigManager.getInstance()
                        .getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE), container);
            }
        });
    }

    protected void setSuperiorVisibility(boolean toShow, View organizationView) {
        View superior = organizationView.findViewById(R.id.liv_superior);
        if (superior != null) {
            superior.setVisibility(toShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 好友信息变化（例如对方通过了好友申请）。
     */
    protected void updateFriendInfo(FriendInfo friendInfo) {
        // Only updates for the displayed person take effect; they hide the request area and the
        // friend button.
        if (friendInfo != null && userId.equals(friendInfo.getId())) {
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
        }
    }

    /**
     * 显示的人的资料有更新。
     */
    public void updateStaffInfo(StaffInfo staffInfo) {
        // Null updates are ignored. Otherwise the name, alias, portrait and real-name line all
        // follow the new profile, while userId stays unchanged.
        if (staffInfo == null) {
            return;
        }
        shownStaffInfo = staffInfo;
        name = staffInfo.getName();
        alias = staffInfo.getAlias();
        if (showName != null) {
            showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        }
        updatePortrait();
        initStarContactInfo();
    }

    /**
     * 资料设置页返回：备注名可能改了。
     */
    public void updateBaseInfo(Intent data) {
        if (data == null) {
            return;
        }
        // An alias extra replaces the alias even when it is empty, which makes the header fall
        // back to the name; a name extra is applied only when it is non-empty.
        if (data.hasExtra(Const.USER_ALIAS)) {
            alias = data.getStringExtra(Const.USER_ALIAS);
        }
        if (data.hasExtra(Const.USER_NAME) && !TextUtils.isEmpty(data.getStringExtra(Const.USER_NAME))) {
            name = data.getStringExtra(Const.USER_NAME);
        }
        if (showName != null) {
            showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        }
        initStarContactInfo();
    }
}
