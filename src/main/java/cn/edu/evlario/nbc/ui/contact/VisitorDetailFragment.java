/*
 * Shows a profile at visitor-level detail. The fragment reads a StaffInfo from its arguments and
 * adds an info panel to the base fragment's layout. From the friend state and the viewer's own
 * type, it decides which name, phone, staff-number, chat and friend-request views appear. When its
 * view is created it also queries a user-status endpoint with the cached cookie. A tel flag of 1
 * masks the phone number, and telMasked keeps later redraws masked. updateUIWithFriendState is the
 * central redraw; updateFriendInfo calls it again, and it reports through optionShowObserver
 * whether the host should show its option button.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.utils.PermissonBean;

import cn.edu.evlario.nbc.ui.widget.ListItemTextView;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.rong.callkit.util.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VisitorDetailFragment extends UserDetailBaseFragment {
    private StaffInfo staffInfo;
    private View detailView;
    /**
     * Set on the UI thread when the server's tel flag is 1 and never cleared, so every later
     * updateVisitorUI masks the mobile.
     */
    private boolean telMasked;
    private static final String TAG = "VisitorDetailFragment";

    /**
     * Keeps the first three characters and appends eight asterisks whatever the length, e.g.
     * 13812345678 → 138********. A null value or one shorter than three characters, such as 12, is
     * returned unchanged.
     */
    private static String maskTel(String tel) {
        return tel == null || tel.length() < 3 ? tel : tel.substring(0, 3) + "********";
    }

    /**
     * The StaffInfo travels in the arguments under "staffInfo", so a fragment recreated by the
     * system gets it back in onCreate.
     */
    public static VisitorDetailFragment newInstance(StaffInfo staffInfo) {
        Bundle bundle = new Bundle();
        VisitorDetailFragment fragment = new VisitorDetailFragment();
        bundle.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the URL from the stored base address, or the default when none is saved, plus the
     * viewed user's id. It then sends a GET with the session cookie and applies the tel flag if
     * the reply parses with the expected code.
     */
    private void getPermissionData() {
        String ip = (String) SPUtils.get(getContext(), "ipAddress", "https://app.campus.example/api/");
        String url = ip + "user/getUserStatusById/" + staffInfo.getUserId();
        Log.e(TAG, "cookie: -------------" + url);
        if (TextUtils.isEmpty(url)) return;
        // 数据请求
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        String cookie = "" + CacheTask.getInstance().getCookie();
        // An empty cookie string stops here, before any request is sent.
        if (cookie.equals("")) return;
        Request request = new Request.Builder().url(url).header("Cookie", cookie).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure:---------------- " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; an empty body ends the callback
                // with no UI change.
                String result = "" + response.body().string();
                Log.e(TAG, "onResponse:------------- " + result);
                if (result.equals("")) return;
                PermissonBean permissonBean;
                try {
                    // A reply Gson cannot parse is caught as JsonParseException, logged, and
                    // otherwise ignored.
                    permissonBean = new Gson().fromJson(result, PermissonBean.class);
                } catch (JsonParseException e) {
                    Log.e(TAG, "onResponse: " + e);
                    return;
                }
                // Only result code 10000 carries flags; an error reply leaves the page as it is.
                if (permissonBean.getCode() != 10000) return;
                // OkHttp calls back on a background thread, so view changes are posted to the UI
                // thread, unless the user has left the page meanwhile.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Masks whatever the cellphone row shows right now; telMasked makes later
                        // redraws mask the number too.
                        if (permissonBean.getResult().getTelFlag() == 1) {
                            telMasked = true;
                            ListItemTextView cellphone = detailView.findViewById(R.id.liv_cellphone);
                            cellphone.setDetail(maskTel(cellphone.getDetail()));
                        }
                        permissonBean.getResult().getMailFlag();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staffInfo = getArguments().getParcelable("staffInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The panel is inflated without a parent and then attached with addView, after the base
        // view exists.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info, null);
        detailInfoLayout.addView(detailView);
        momentLayout.setVisibility(View.GONE);
        // Both panels start hidden until updateUIWithFriendState decides what to show. The status
        // request starts only after detailView exists, because its callback writes into it.
        detailView.setVisibility(View.GONE);
        getPermissionData();
        return view;
    }

    @Override
    protected void updateUIWithFriendState() {
        detailView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        momentLayout.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        boolean isShowOption = false;
        // myStaffInfo is the viewer; staffInfo is the profile on screen.
        boolean isVisitor = (UserType.VISITOR).equals(myStaffInfo.getUserType());
        if (isVisitor) {
            if (userId.equals(myStaffInfo.getUserId())) {
                showVisitorOwnUI(myStaffInfo);
                return;
            }
            if (getFriendRelationship().isFriend()) {
                isShowOption = true;
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else {
                String oldName = staffInfo.getName();
                if (!hideFullName) {
                    showName.setText(oldName);
                } else {
                    // With hideFullName set, the last character becomes '*', e.g. "Alice" →
                    // "Alic*".
                    String newName = staffInfo.getName().substring(0, oldName.length() - 1) + '*';
                    showName.setText(newName);
                }
                llChatButton.setVisibility(View.GONE);
                momentLayout.setVisibility(View.GONE);
                // An alias set by the viewer replaces either form of the name.
                if (!TextUtils.isEmpty(alias)) {
                    showName.setText(alias);
                }
                setVisitorViewVisibility();
                // A status of INVITED passes true to initFriendRequestView; any other or null
                // status passes false. The same test recurs in the branches below.
                if (getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED)) {
                    initFriendRequestView(true);
                } else {
                    initFriendRequestView(false);
                }
            }
        } else {
            if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
                if (getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED)) {
                    initFriendRequestView(true);
                } else {
                    initFriendRequestView(false);
                }
                updateFriendUI();
            } else if (getFriendRelationship().isFriend()) {
                isShowOption = true;
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else if (UserType.STAFF.equals(staffInfo.getUserType())) {
                isShowOption = true;
                llChatButton.setVisibility(View.VISIBLE);
                // Example: a non-executive viewer opening an executive's profile still gets the
                // option button but loses the chat button.
                if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) {
                    llChatButton.setVisibility(View.GONE);
                }
                updateVisitorUI();
            } else {
                if (getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED)) {
                    initFriendRequestView(true);
                } else {
                    initFriendRequestView(false);
                }
                momentLayout.setVisibility(View.GONE);
                showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
                setVisitorViewVisibility();
            }
        }
        // This runs after every branch except the visitor's own profile, which returned early, so
        // it overrides even friendship.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
            isShowOption = false;
        }

        // Null-checked because the host attaches the observer only after committing the fragment
        // transaction.
        if (optionShowObserver != null) {
            optionShowObserver.showOption(isShowOption);
        }
    }

    /**
     * The viewer's own profile: the option button, chat and friend buttons are hidden. The mobile
     * is shown as stored, without maskTel, and the phone row and its divider go away when there is
     * no mobile.
     */
    private void showVisitorOwnUI(StaffInfo staffInfo) {
        if (optionShowObserver != null) {
            optionShowObserver.showOption(false);
        }
        detailView.setVisibility(View.VISIBLE);
        llChatButton.setVisibility(View.GONE);
        btFriend.setVisibility(View.GONE);
        setVisitorViewVisibility();
        showName.setText(staffInfo.getName());
        ListItemTextView itemName = detailView.findViewById(R.id.liv_name);
        ListItemTextView cellphone = detailView.findViewById(R.id.liv_cellphone);
        if (!TextUtils.isEmpty(staffInfo.getMobile())) {
            cellphone.setDetail(staffInfo.getMobile());
            initCellPhoneAction(detailView);
        } else {
            detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
            cellphone.setVisibility(View.GONE);
        }
        itemName.setDetail(staffInfo.getName());
    }

    /**
     * Hides every staff-only row and divider. Only the staff-number row can stay, and only when
     * the number is non-empty. Callers re-show name or phone rows afterwards as needed.
     */
    private void setVisitorViewVisibility() {
        detailView.findViewById(R.id.liv_enterprise_name).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_phone).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_superior).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_name).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_tel).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_superior).setVisibility(View.GONE);
        ListItemTextView staffNumber = detailView.findViewById(R.id.liv_staff_number);
        View staffNumberDivider = detailView.findViewById(R.id.view_divider_staff_number);
        String staffNo = staffInfo.getStaffNo();
        if (!TextUtils.isEmpty(staffNo)) {
            staffNumber.setVisibility(View.VISIBLE);
            staffNumberDivider.setVisibility(View.VISIBLE);
            staffNumber.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            staffNumber.setDetail(staffNo);
        } else {
            staffNumber.setVisibility(View.GONE);
            staffNumberDivider.setVisibility(View.GONE);
        }
    }

    private void updateVisitorUI() {
        detailView.setVisibility(View.VISIBLE);
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        setVisitorViewVisibility();

        ListItemTextView itemName = detailView.findViewById(R.id.liv_name);
        itemName.setVisibility(View.VISIBLE);
        itemName.setDetail(staffInfo.getName());
        ListItemTextView cellphone = detailView.findViewById(R.id.liv_cellphone);
        View cellphoneDivider = detailView.findViewById(R.id.view_divider_phone);
        // The phone row needs both the privacy feature flag and a non-empty mobile; otherwise the
        // row and its divider are hidden.
        boolean showCellPhone = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PRIVACY) && !TextUtils.isEmpty(staffInfo.getMobile());
        if (showCellPhone) {
            cellphone.setDetail(telMasked ? maskTel(staffInfo.getMobile()) : staffInfo.getMobile());
            initCellPhoneAction(detailView);
            cellphone.setVisibility(View.VISIBLE);
        } else {
            cellphoneDivider.setVisibility(View.GONE);
            cellphone.setVisibility(View.GONE);
        }
    }

    /**
     * Used for a pending request opened from the friend-request list. Only the header name and, if
     * present, the staff number remain, while the name and phone rows are hidden.
     */
    private void updateFriendUI() {
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);

        setVisitorViewVisibility();

        ListItemTextView itemName = detailView.findViewById(R.id.liv_name);
        ListItemTextView cellphone = detailView.findViewById(R.id.liv_cellphone);
        View cellphoneDivider = detailView.findViewById(R.id.view_divider_phone);
        itemName.setVisibility(View.GONE);
        cellphone.setVisibility(View.GONE);
        cellphoneDivider.setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
    }

    @Override
    protected void updateFriendInfo(FriendInfo info) {
        // Only events for the displayed user apply. The new mobile number is copied into this
        // fragment's staffInfo before the UI is rebuilt.
        if (userId.equals(info.getId())) {
            staffInfo.setMobile(info.getTel());
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
            // update ui
            updateUIWithFriendState();
        }
    }
}
