/*
 * Builds the "me" tab: it shows the current user's portrait and name, sends taps on profile,
 * settings, about, wallet and moment entries to their screens, and keeps moment and update badges
 * current. Profile data is read from CacheTask when the view is created. It is refreshed by the
 * staff-changed observer, by the StaffInfoUpdateEvent bus event and by the profile editor's
 * result. Moment state is fetched on view creation and again on each new-feed or unread-count bus
 * event, and both paths end in updateRedMarker. The host must call setNotificationVersionListener
 * before the results arrive, or the update and moment markers are not reported.
 */
package cn.edu.evlario.nbc.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.config.MomentModule;
import cn.edu.evlario.nbc.config.RedpacketModule;
import cn.edu.evlario.nbc.ui.IntentRequestCode;
import cn.edu.evlario.nbc.ui.pin.PinEvent;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.StatusBarUtil;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.update.RemindVersionCallback;
import cn.edu.evlario.nbc.update.UpdateApp;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.kit.event.MomentEvent;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

public class MeFragment extends Fragment implements View.OnClickListener, UserTask.StaffChangedObserver {
    private static final String TAG = "MeFragment";

    private AsyncImageView portraitImageView;
    private TextView nameTextView;
    private ImageView aboutRed;

    /**
     * Result of the last successful update check, handed to AboutActivity; it stays null if the
     * check fails or has not yet returned.
     */
    private AppVersionInfo versionInfo;
    private RemindVersionCallback remindCallback;

    /**
     * Download URL kept only for a non-forced update that arrived while remindCallback was set;
     * otherwise null when passed to AboutActivity.
     */
    private String updateUrl;
    private int remindCount;
    /**
     * Last unread moment count from the server, read by updateRedMarker together with hasNewFeed.
     */
    private int unReadCount;

    private TextView tvMomentRemind;
    private AsyncImageView imgMomentPortrait;
    private View viewRemind;
    /**
     * Set by a positive new-feed reply and cleared only by ClearMomentUpdateEvent, so a later
     * negative reply does not reset it.
     */
    private boolean hasNewFeed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers stay
        // live for the fragment's whole life, even across view recreation.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        //改变状态栏文本颜色
        Utils.changeStatusBar(true, getActivity());

        View view = inflater.inflate(R.layout.rce_fragment_me, container, false);
        /**
         * 设置状态栏透明化
         */
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, view.findViewById(R.id.re_view));
        /**
         * 设置状态栏文字图标为深色，然后就可以修改状态栏高度范围内的颜色区域
         */
        StatusBarUtil.setLightMode(getActivity());

        portraitImageView = (AsyncImageView) view.findViewById(R.id.img_user_portrait);
        nameTextView = (TextView) view.findViewById(R.id.tv_user_name);
        view.findViewById(R.id.ll_set_user_info).setOnClickListener(this);

        view.findViewById(R.id.liv_me_setting).setOnClickListener(this);

        aboutRed = (ImageView) view.findViewById(R.id.rce_about_red);
        RelativeLayout aboutItem = (RelativeLayout) view.findViewById(R.id.rce_about_item);
        aboutItem.setOnClickListener(this);

        View allMomentView = view.findViewById(R.id.liv_all_moment);
        View meMomentView = view.findViewById(R.id.liv_me_moment);
        tvMomentRemind = (TextView) view.findViewById(R.id.tv_moment_remind);
        imgMomentPortrait = (AsyncImageView) view.findViewById(R.id.img_moment_portrait);
        viewRemind = view.findViewById(R.id.view_moment_remind);
        // When the moment module is disabled, both moment entries get no click listener, so taps
        // on them do nothing.
        if (MomentModule.isEnabled()) {
            allMomentView.setOnClickListener(this);
            meMomentView.setOnClickListener(this);
        }

        View walletView = view.findViewById(R.id.liv_my_wallet);

        //判断是否显示"我的钱包"
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)
                && RedpacketModule.isMounted()) {
            walletView.setOnClickListener(this);
            walletView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rce_divider_wallet).setVisibility(View.VISIBLE);
        } else {
            walletView.setVisibility(View.GONE);
            view.findViewById(R.id.rce_divider_wallet).setVisibility(View.GONE);
        }

        // The cached profile may be null here; the portrait and name then stay unset until the
        // observer, an event or the editor result fills them.
        StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (staffInfo != null) {
            updatePortraitImage(staffInfo);
            nameTextView.setText(staffInfo.getName());
        }
        // The matching removal happens in onDestroy.
        UserTask.getInstance().addStaffChangedObserverObserver(this);

        // Only a non-forced update (forceUpgrade 0) marks the about item and stores the URL, and
        // only if remindCallback is already set when this result arrives.
        UpdateApp.checkUpdate(getActivity(), new Callback<AppVersionInfo>() {
            @Override
            public void onSuccess(AppVersionInfo info) {
                versionInfo = info;
                if (versionInfo.getForceUpgrade() == 0 && remindCallback != null) {
                    remindCallback.onChanged();
                    aboutRed.setVisibility(View.VISIBLE);
                    updateUrl = versionInfo.getDownloadUrl();
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                System.out.println(errorCode);
            }
        });

        //获取是否有新动态
        loadFeedNewMoment();
        //获取总的未读动态数
        loadUnReadMoment();


        return view;
    }


    @Override
    public void onChanged(StaffInfo staff) {
        updatePortraitImage(staff);
        String userName = staff.getName();
        if (!TextUtils.isEmpty(staff.getAlias())) {
            userName = staff.getAlias();
        }
        nameTextView.setText(userName);
        UserInfo userInfo = new UserInfo(staff.getUserId(), userName, Uri.parse(staff.getPortraitUrl()));
        IMTask.IMKitApi.refreshUserInfoCache(userInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_set_user_info) {
            Intent intent;
            StaffInfo staff = CacheTask.getInstance().getMyStaffInfo();
            // Visitors get the visitor profile editor, and everyone else, including a null cached
            // profile, gets the staff editor.
            if (staff != null && staff.getUserType() == UserType.VISITOR) {
                intent = new Intent(getActivity(), SetMyVisitorProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), SetMyStaffProfileActivity.class);
            }
            // This request code is matched in onActivityResult.
            startActivityForResult(intent, IntentRequestCode.SET_UPDATE_PERSONAL_INFO);
        } else if (v.getId() == R.id.liv_all_moment) {
            // The callback hides the moment portrait and the new-feed dot only when the module
            // reports true.
            MomentModule.startPublicMomentActivity(v, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean result) {
                    if (result) {
                        imgMomentPortrait.setVisibility(View.GONE);
                        viewRemind.setVisibility(View.GONE);
                    }
                }
            });
        } else if (v.getId() == R.id.liv_my_wallet) {
            RedpacketModule.startWalletActivity(getActivity());
        } else if (v.getId() == R.id.liv_me_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rce_about_item) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            // Both extras may be null when no qualifying update result has arrived; AboutActivity
            // receives them as they are.
            intent.putExtra("app_download_url", updateUrl);
            intent.putExtra("app_download_version_info", versionInfo);
            startActivity(intent);
        } else if (v.getId() == R.id.liv_me_moment) {
            MomentModule.startPrivateMomentActivity(v, RongIMClient.getInstance().getCurrentUserId(), null);
        }
    }

    /**
     * A new-feed event triggers a fresh server query rather than trusting the event's content.
     */
    public void onEventMainThread(MomentEvent.FeedHaveNewEvent event) {
        loadFeedNewMoment();
    }

    public void onEventMainThread(MomentEvent.UnReadCountEvent event) {
        loadUnReadMoment();
    }

    /**
     * Queries with the last feed id stored locally. Only a "has new" reply changes state, by
     * showing the dot, setting hasNewFeed and reporting. A negative reply leaves the dot and flag
     * unchanged.
     */
    private void loadFeedNewMoment() {
        String feedId = RongMomentClient.getInstance().getLastFeedIdFromDb();
        RongMomentClient.getInstance().getFeedNew(feedId, new MomentUICallback<FeedNewRepo>() {
            @Override
            public void onSuccessOnUiThread(FeedNewRepo feedNewRepo) {
                // hasNewFeed is set to true here; clearing the moment update sets it back to false.
                if (feedNewRepo.isHasNew()) {
                    viewRemind.setVisibility(View.VISIBLE);
                    hasNewFeed = true;
                    updateRedMarker();
                }
            }
        });
    }

    /**
     * Badge rules: a count of zero or less hides the badge. A count from 1 to 99 shows the number
     * in the narrow badge, so 42 shows "42". A count from 100 to 999 shows a string resource in
     * the wider badge. Above 999, another string resource appears in the narrow badge. The marker
     * is then reported.
     */
    private void loadUnReadMoment() {
        RongMomentClient.getInstance().getUnreadCount(new MomentUICallback<UnreadCountRepo>() {
            @Override
            public void onSuccessOnUiThread(UnreadCountRepo unreadCountRepo) {
                unReadCount = unreadCountRepo.getCount();
                if (unReadCount <= 0) {
                    tvMomentRemind.setVisibility(View.GONE);
                } else if (unReadCount < 100) {
                    tvMomentRemind.setVisibility(View.VISIBLE);
                    setRemindViewParams(true);
                    tvMomentRemind.setText(String.valueOf(unReadCount));
                } else if (unReadCount <= 999) {
                    tvMomentRemind.setVisibility(View.VISIBLE);
                    setRemindViewParams(false);
                    tvMomentRemind.setText(getString(R.string.rce_message_unread_count_99));
                } else {
                    tvMomentRemind.setVisibility(View.VISIBLE);
                    setRemindViewParams(true);
                    tvMomentRemind.setText(getString(R.string.rce_no_read_message));
                }
                updateRedMarker();
            }
        });
    }

    /**
     * Picks the narrow (size_18) or wide (size_24) width; the cast requires the badge's parent to
     * be a RelativeLayout.
     */
    private void setRemindViewParams(boolean circle) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvMomentRemind.getLayoutParams();
        if (circle) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_18);
        } else {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_24);
        }
        tvMomentRemind.setLayoutParams(layoutParams);
    }

    /**
     * Resets only the new-feed state and hides its portrait and dot; unReadCount and the count
     * badge keep their values.
     */
    public void onEventMainThread(Event.ClearMomentUpdateEvent event) {
        hasNewFeed = false;
        imgMomentPortrait.setVisibility(View.GONE);
        viewRemind.setVisibility(View.GONE);
        if (remindCallback != null) {
            //清除标记
            remindCallback.onMomentUnReadMessage(false, remindCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are used. Each extra applies only when non-empty and posts its
        // own PinUserInfoChangeEvent, so a reply that changes both portrait and name posts the
        // event twice.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IntentRequestCode.SET_UPDATE_PERSONAL_INFO) {
                String portrait = data.getStringExtra(Const.PORTRAIT);
                if (!TextUtils.isEmpty(portrait)) {
                    portraitImageView.setAvatar(Uri.parse(portrait));
                    EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
                }
                String userName = data.getStringExtra(Const.NAME);
                if (!TextUtils.isEmpty(userName)) {
                    nameTextView.setText(userName);
                    StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
                    // Reloads the portrait from the cache after a name change, because the
                    // fallback avatar takes the name.
                    updatePortraitImage(staffInfo);
                    EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations from onCreateView and onCreate, so no callback reaches a
        // destroyed fragment.
        UserTask.getInstance().removeStaffChangedObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Hosts must call this before the async results land; reports made while it is null are
     * dropped, not queued.
     */
    public void setNotificationVersionListener(RemindVersionCallback remindCallback) {
        this.remindCallback = remindCallback;
    }

    /**
     * A non-empty portrait URL is loaded directly; otherwise the overload taking user id and name
     * is used. Both paths use the default portrait drawable as the placeholder.
     */
    private void updatePortraitImage(StaffInfo staffInfo) {
        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
            portraitImageView.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        } else {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        }
    }

    /**
     * Applies the event only when its user id equals the cached current user's id, and then also
     * writes the profile back through UserTask.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        String userId = staffInfo.getUserId();
        StaffInfo current = CacheTask.getInstance().getMyStaffInfo();
        if (userId.equals(current.getUserId())) {
            nameTextView.setText(staffInfo.getName());
            updatePortraitImage(staffInfo);
            UserTask.getInstance().updateCurrentUserInfo(staffInfo);
        }
    }

    /**
     * Moment marker: a positive unread count reports (true, count). With no unread count but a new
     * feed, it reports (true, 0), so 0 unread plus hasNewFeed gives (true, 0). Otherwise it
     * reports (false, 0).
     */
    private void updateRedMarker() {
        if (remindCallback != null) {
            //隐藏或显示标记
            if (unReadCount > 0) {
                remindCallback.onMomentUnReadMessage(true, unReadCount);
            } else if (unReadCount <= 0 && hasNewFeed) {
                remindCallback.onMomentUnReadMessage(true, 0);
            } else {
                remindCallback.onMomentUnReadMessage(false, 0);
            }
        }
    }

}
