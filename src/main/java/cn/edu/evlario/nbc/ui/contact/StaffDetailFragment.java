/*
 * Shows a staff member's profile in a user-detail screen, with one pager page per company the
 * member belongs to, or a single page when there is none. onCreateView inflates the detail area
 * and starts two lookups: the member's organizations by company, and the friend relationship. Each
 * answer counts down a shared latch of two, and when both have arrived, updateCompanyDetail builds
 * the pages into viewContainer, which the pager adapter reads. A separate friend check then sends
 * an HTTP request for the member's privacy flags. Its UI-thread handler masks or reveals rows on
 * the first page and hides the host activity's action buttons, and it is kept so that later
 * rebuilds apply it again. The locally stored "userWork" value steers most row choices, and
 * staff-update events from EventBus refresh the shown name.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contactx.organization.OrganizationMemberActivity;
import cn.edu.evlario.nbc.ui.utils.AntiShakeUtils;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.PermissonBean;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.CustomViewPager;
import cn.edu.evlario.nbc.ui.widget.ListItemTextView;
import cn.edu.evlario.nbc.ui.widget.TabCrumbView;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.widget.AsyncImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * Fields such as userId, myStaffInfo, name, showName, llChatButton, btFriend, momentLayout,
 * isOpenWaterMark and detailInfoLayout are used here but not declared, so they come from
 * UserDetailBaseFragment.
 */
public class StaffDetailFragment extends UserDetailBaseFragment {
    private static final String TAG = "StaffDetailFragment";
    /**
     * Looked up in updateCompanyDetail, so it is null until the first build; resizeViewPager
     * checks for that.
     */
    private CustomViewPager multipleDetailInfoPager;
    /**
     * Set only when there is more than one company. With a single company there are no crumbs to
     * select.
     */
    private TabCrumbView tabCrumbView;
    /**
     * Read from the arguments in onCreate. updateFriendInfo may overwrite its mobile number later.
     */
    private StaffInfo staffInfo;

    /**
     * Starts empty, then is replaced by the map's key set in the organization callback. Pages and
     * crumbs follow this order. Apart from the main company, which is moved first, the order is
     * the HashMap's iteration order.
     */
    private List<CompanyInfo> companyInfoList;
    /**
     * Recreated with a count of two on each initCompanyDetailInfo call, one count for each of the
     * two lookups started there.
     */
    private CountDownLatch countDownLatch;
    /**
     * The container inflated in onCreateView. It holds the tab crumb view and the pager that the
     * company pages go into.
     */
    private View detailView;
    /**
     * Maps each company to the staff member's memberships in it. updateCompanyDetail looks up each
     * page's department rows here by the same CompanyInfo key objects.
     */
    private HashMap<CompanyInfo, List<OrganizationMemberInfo>> map;

    /**
     * The "staffInfo" key must match the one onCreate reads. Creating the fragment any other way
     * leaves getArguments null there.
     */
    public static StaffDetailFragment newInstance(final StaffInfo staffInfo) {
        Bundle args = new Bundle();
        StaffDetailFragment fragment = new StaffDetailFragment();
        args.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter reads viewContainer live. Field initializers run before this body, so
     * viewContainer already exists even though it is declared further down.
     */
    public StaffDetailFragment() {
        companyInfoList = new ArrayList<>();
        mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // The count is read fresh on each call, which is why setting the adapter again
                // after a rebuild shows the new set of pages.
                return viewContainer.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removed page stays in viewContainer, so it can be attached again when the
                // pager brings it back.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have only one parent. Re-adding a page therefore relies on
                // destroyItem having detached it first.
                container.addView(viewContainer.get(position));
                return viewContainer.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // PagerAdapter's default answer is POSITION_UNCHANGED, so notifyDataSetChanged
                // would not re-place pages. updateCompanyDetail calls setAdapter instead.
                return super.getItemPosition(object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key object, as instantiateItem returns the view
                // itself.
                return view == object;
            }
        };
    }

    /**
     * Stays null until the FriendTask callback in onCreateView sets it. getPermissionData is
     * called only from that callback, after the assignment, and its handler unboxes this value.
     */
    private Boolean isFriend;
    /**
     * Read from shared preferences under "userWork" (empty when unset) in onCreateView. The code
     * compares it with "0", "1" and "2", and an empty value follows the non-"0" branches.
     */
    private String userWork;
    /** The last privacy reply's handler, kept to apply it again to rebuilt pages. */
    private Runnable permissionUpdate;
    /**
     * Requests the shown user's privacy flags from the stored server base address plus
     * "user/getUserStatusById/" and the user id. The request carries the session cookie and is
     * skipped when the cookie text is empty.
     */
    private void getPermissionData() {
        // The server base comes from the "ipAddress" preference, with a fallback when it has not
        // been stored. The base must end with a slash for the path to join correctly.
        String http = (String) SPUtils.get(this.getContext(), "ipAddress", "https://superapp.example/api/");
        String url = http + "user/getUserStatusById/" + staffInfo.getUserId();
        Log.e(TAG, "cookie: -------------" + url);
        if (TextUtils.isEmpty(url)) return;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        String cookie = CacheTask.getInstance().getCookie();
        cookie = cookie + "";
        Log.e(TAG, "cookie present: -------------" + !cookie.equals(""));
        if (cookie.equals("")) {
            return;
        }
        // A plain GET, authenticated only by the Cookie header copied from CacheTask.
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie", cookie)
                .get()
                .build();
        Call call = client.newCall(request);
        // OkHttp runs both callbacks on its own worker thread. All view work is therefore posted
        // to the UI thread below.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged. The page keeps what updateStaffUI set, and
                // permissionUpdate stays unset, so later rebuilds apply no flags.
                Log.e(TAG, "onFailure:---------------- " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both the log line
                // and the JSON parse.
                String responseBody = response.body().string();
                responseBody = responseBody + "";
                Log.e(TAG, "onResponse:------------- " + responseBody);
                if (responseBody.equals("")) return;
                Gson gson = new Gson();
                PermissonBean permissonBean;
                try {
                    permissonBean = gson.fromJson(responseBody, PermissonBean.class);
                } catch (JsonParseException e) {
                    // An error page or other non-JSON body leaves the rows as updateStaffUI set them.
                    Log.e(TAG, "onResponse: " + e);
                    return;
                }
                // Only a reply whose code is 10000 is applied. Any other code leaves the UI and
                // permissionUpdate unchanged.
                if (permissonBean.getCode() != 10000) {
                    return;
                }
                // The host activity must implement OnDataPass, or the cast throws. It receives
                // friendFlag as text, and it is called on the OkHttp thread, not the UI thread.
                OnDataPass onDataPass = (OnDataPass) getActivity();
                if (onDataPass != null) {
                    onDataPass.onDataPass(permissonBean.getResult().getFriendFlag() + "");
                }
                // The fragment may have been detached while the request ran. In that case
                // getActivity is null and nothing is posted.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // updateCompanyDetail runs this again on the pages that it builds.
                            permissionUpdate = this;
                            // The fragment may have lost its view or its activity while the
                            // request was in flight, or the company pages may not be built yet.
                            if (detailView == null || getActivity() == null || viewContainer.isEmpty()) return;
                            // The rows are those of the first company page, which the pager may
                            // not hold yet. Other pages keep what updateStaffUI set.
                            View page = viewContainer.get(0);
                            // Looked up on the first page only, so on a multi-company profile the
                            // later pages keep updateStaffUI's values.
                            ListItemTextView liv_cellphone = page.findViewById(R.id.liv_cellphone);
                            ListItemTextView liv_phone = page.findViewById(R.id.liv_phone);
                            ListItemTextView liv_StaffNumber = page.findViewById(R.id.liv_staff_number);
                            // When userWork is "0", the staff-number row and its divider show,
                            // titled 学号, only when userWorkFlag is 0, and are hidden otherwise.
                            // For any other userWork the row stays as it is and only its title
                            // changes: flag 1 gives 工号 and any other flag gives 学号.
                            if (userWork.equals("0")) {
                                if (permissonBean.getResult().getUserWorkFlag() == 0) {
                                    liv_StaffNumber.setVisibility(View.VISIBLE);
                                    page.findViewById(R.id.view_divider_name).setVisibility(View.VISIBLE);
                                    liv_StaffNumber.setTitle("学号");
                                } else {
                                    liv_StaffNumber.setVisibility(View.GONE);
                                    page.findViewById(R.id.view_divider_name).setVisibility(View.GONE);
                                }
                            } else {
                                liv_StaffNumber.setTitle(permissonBean.getResult().getUserWorkFlag() == 1 ? "工号" : "学号");
                            }
                            ListItemTextView liv_email = page.findViewById(R.id.liv_email);
                            View view_divider_email = page.findViewById(R.id.view_divider_email);
                            ListItemTextView liv_post = page.findViewById(R.id.liv_post);
                            // The action buttons and the portrait belong to the host activity's
                            // layout, not to a pager page, so they are found through getActivity.
                            LinearLayout rce_send_message_ll = getActivity().findViewById(R.id.rce_send_message_ll);
                            LinearLayout rce_profile_video_ll = getActivity().findViewById(R.id.rce_profile_video_ll);
                            LinearLayout rce_proflie_pin_ll = getActivity().findViewById(R.id.rce_proflie_pin_ll);
                            LinearLayout rce_profile_phone_ll = getActivity().findViewById(R.id.rce_profile_phone_ll);
                            AsyncImageView img_user_portrait = getActivity().findViewById(R.id.img_user_portrait);
                            // Applied before the phone, email and button rules, so those rules act
                            // on rows whose visibility updateView has just settled.
                            updateView(page, permissonBean.getResult().getUserWorkFlag());
                            RceLog.d("wzl", "result====" + permissonBean.getResult().toString());
                            // telFlag 0 keeps the cellphone row as updateStaffUI set it (the number
                            // or the mask). A non-zero telFlag masks the cellphone row only when
                            // userWork is "0". Otherwise the row is shown with its existing text,
                            // and only when the viewer's own email is non-blank.
                            if (permissonBean.getResult().getTelFlag() == 0) {
                                String phone = liv_cellphone.getDetail();
                                liv_cellphone.setDetail(phone);
                            } else {
                                if (userWork.equals("0")) {
                                    liv_cellphone.setDetail("********");
                                } else {
                                    if (!StringUtil.isBlank(myStaffInfo.getEmail())) {
                                        liv_cellphone.setVisibility(View.VISIBLE);
                                        String phone = liv_cellphone.getDetail();
                                        liv_cellphone.setDetail(phone);
                                        RceLog.d("wzl", "phone detail====" + phone);
                                    }
                                }
                            }
                            // With mailFlag 0 the email row is enabled and shows the address, or
                            // "-". A non-zero flag masks the row and disables it only when
                            // userWork is "0". Every other userWork gets the same result as flag
                            // 0.
                            if (permissonBean.getResult().getMailFlag() == 0) {
                                liv_email.setEnabled(true);
                                liv_email.setDetail(!TextUtils.isEmpty(staffInfo.getEmail()) ? staffInfo.getEmail() : "-");
                            } else {
                                if (userWork.equals("0")) {
                                    liv_email.setDetail("********");
                                    liv_email.setEnabled(false);
                                } else {
                                    liv_email.setEnabled(true);
                                    liv_email.setDetail(!TextUtils.isEmpty(staffInfo.getEmail()) ? staffInfo.getEmail() : "-");
                                }
                            }
                                // Friends always get message, video and phone shown and pin
                                // hidden, whatever the flags say. For others, flag 1 hides the
                                // buttons only when userWork is neither "1" nor "2", and flag 2
                                // hides them for everyone. For example, messageFlag 1 with
                                // userWork "0" hides all three, while userWork "1" keeps them
                                // visible. Any other flag value leaves them as the friend callback
                                // set them.
                                if (isFriend) {
                                    rce_send_message_ll.setVisibility(View.VISIBLE);
                                    rce_profile_video_ll.setVisibility(View.VISIBLE);
                                    rce_proflie_pin_ll.setVisibility(View.GONE);
                                    rce_profile_phone_ll.setVisibility(View.VISIBLE);
                                }else {
                                    if (permissonBean.getResult().getMessageFlag() == 1) {
                                        if (!userWork.equals("1") && !userWork.equals("2")) {
                                            rce_send_message_ll.setVisibility(View.GONE);
                                            rce_profile_video_ll.setVisibility(View.GONE);
                                            rce_profile_phone_ll.setVisibility(View.GONE);
                                        }
                                    } else if (permissonBean.getResult().getMessageFlag() == 2) {
                                        rce_send_message_ll.setVisibility(View.GONE);
                                        rce_profile_video_ll.setVisibility(View.GONE);
                                        rce_profile_phone_ll.setVisibility(View.GONE);
                                    }
                                    if (permissonBean.getResult().getPinFlag() == 1) {
                                        if (!userWork.equals("1") && !userWork.equals("2")) {
                                            rce_proflie_pin_ll.setVisibility(View.GONE);
                                        }
                                    } else if (permissonBean.getResult().getPinFlag() == 2) {
                                        rce_proflie_pin_ll.setVisibility(View.GONE);
                                    }
                                }
                            // For non-friends, the portrait's click is replaced by a refusal
                            // toast. Flag 1 spares viewers whose userWork is "1" or "2", and flag
                            // 2 spares no one. Other values keep the existing click listener.
                            if (!isFriend) {
                                if (permissonBean.getResult().getHeadFlag() == 1) {
                                    if (!userWork.equals("1") && !userWork.equals("2")) {
                                        img_user_portrait.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Toast.makeText(getActivity(), "你无权查看该头像", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } else if (permissonBean.getResult().getHeadFlag() == 2) {
                                    img_user_portrait.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Toast.makeText(getActivity(), "你无权查看该头像", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Chooses which rows of the given page show, from the server's userWorkFlag and the local
     * userWork. Each row is switched together with its divider, so the two must change as a pair.
     * Flag 1 shows office phone and office place, with the place titled 办公地点. The post row shows
     * only when userWork is not "0".
     */
    private void updateView(View detailView, int userWorkFlag) {
        // The rows and their dividers are found by id in the given page, so each call acts on one
        // page only.
        ListItemTextView liv_post = detailView.findViewById(R.id.liv_post);
        ListItemTextView liv_orgencode = detailView.findViewById(R.id.liv_orgencode);
        ListItemTextView liv_teacher_name = detailView.findViewById(R.id.liv_teacher_name);
        ListItemTextView liv_counsellor_name = detailView.findViewById(R.id.liv_counsellor_name);
        ListItemTextView liv_office_phone = detailView.findViewById(R.id.liv_office_phone);
        ListItemTextView liv_office_place = detailView.findViewById(R.id.liv_office_place);
        // Both userWork branches under flag 1 show office phone and office place and hide the
        // org-code, counsellor and teacher rows. They differ only in the post row, which is hidden
        // for "0".
        if (userWorkFlag == 1) {
            Log.d(TAG, "userWork" + userWork);
            if (userWork.equals("0")) {
                liv_post.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
                liv_orgencode.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_orgencode).setVisibility(View.GONE);
                liv_counsellor_name.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_counsellor).setVisibility(View.GONE);
                liv_teacher_name.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_teacher).setVisibility(View.GONE);
                liv_office_phone.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_office_phone).setVisibility(View.VISIBLE);
                liv_office_place.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_office_place).setVisibility(View.VISIBLE);
                liv_office_place.setTitle("办公地点");
            } else {
                liv_post.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_post).setVisibility(View.VISIBLE);
                liv_orgencode.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_orgencode).setVisibility(View.GONE);
                liv_counsellor_name.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_counsellor).setVisibility(View.GONE);
                liv_teacher_name.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_teacher).setVisibility(View.GONE);
                liv_office_phone.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_office_phone).setVisibility(View.VISIBLE);
                liv_office_place.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_office_place).setVisibility(View.VISIBLE);
                liv_office_place.setTitle("办公地点");
            }
        } else {
            // Outside flag 1 the office-phone row is left untouched. For "0" every other row here
            // is hidden. Any other userWork shows org code, counsellor, teacher and place, and
            // titles the place row 寝室号.
            if (userWork.equals("0")) {
                liv_post.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
                liv_orgencode.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_orgencode).setVisibility(View.GONE);
                liv_counsellor_name.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_counsellor).setVisibility(View.GONE);
                liv_teacher_name.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_teacher).setVisibility(View.GONE);
                liv_office_place.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_office_place).setVisibility(View.GONE);
            } else {
                liv_post.setVisibility(View.GONE);
                detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
                liv_orgencode.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_orgencode).setVisibility(View.VISIBLE);
                liv_counsellor_name.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_counsellor).setVisibility(View.VISIBLE);
                liv_teacher_name.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_teacher).setVisibility(View.VISIBLE);
                liv_office_place.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.view_divider_office_place).setVisibility(View.VISIBLE);
                liv_office_place.setTitle("寝室号");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus events here, and onDestroyView unregisters.
        staffInfo = getArguments().getParcelable("staffInfo");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the profile frame. detailView is inflated without a parent and
        // then added to the base's detailInfoLayout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_fragment_company_info_detail, null);
        detailInfoLayout.addView(detailView);

        // Starts both asynchronous lookups. The pages are built only later, when both callbacks
        // have counted down the latch.
        initCompanyDetailInfo(staffInfo);

        // A profile with neither a mobile number nor a staff number has its chat button, detail
        // area and moments section hidden.
        if (TextUtils.isEmpty(staffInfo.getMobile()) && TextUtils.isEmpty(staffInfo.getStaffNo())) {
            hideView();
        }
        userWork = (String) SPUtils.get(this.getContext(), "userWork", "");

        LinearLayout rce_send_message_ll = (LinearLayout) view.findViewById(R.id.rce_send_message_ll);
        LinearLayout rce_profile_video_ll = (LinearLayout) view.findViewById(R.id.rce_profile_video_ll);
        LinearLayout rce_proflie_pin_ll = (LinearLayout) view.findViewById(R.id.rce_proflie_pin_ll);
        LinearLayout rce_profile_phone_ll = (LinearLayout) view.findViewById(R.id.rce_profile_phone_ll);

        // The privacy request waits for this answer because its handler reads isFriend. The
        // defaults set here (message, video and phone visible, pin hidden) are what the privacy
        // flags later narrow down.
        FriendTask.getInstance().isFriend(staffInfo.getUserId(), new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean aBoolean) {
                isFriend = aBoolean;
                rce_send_message_ll.setVisibility(View.VISIBLE);
                rce_profile_video_ll.setVisibility(View.VISIBLE);
                rce_proflie_pin_ll.setVisibility(View.GONE);
                rce_profile_phone_ll.setVisibility(View.VISIBLE);
                getPermissionData();
            }
        });

        return view;
    }

    /**
     * Builds one crumb per company, with the list index as the crumb id. That id equals the pager
     * position, so clicking a crumb jumps straight to its page.
     */
    private void initMultipleCompanyTabView() {
        tabCrumbView = (TabCrumbView) detailView.findViewById(R.id.tab_crumb_view);
        if(isOpenWaterMark){
            tabCrumbView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        tabCrumbView.setVisibility(View.VISIBLE);

        // The first company becomes the root piece and the others are appended after it, so crumb
        // order matches page order.
        if(companyInfoList != null){
            for (int i = 0; i < companyInfoList.size(); i++) {
                if (i == 0) {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.setRootPiece(companyInfoList.get(i).getName(), crumbNode);
                } else {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.addPiece(companyInfoList.get(i).getName(), crumbNode);
                }
            }
        }

        tabCrumbView.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(Object obj) {
                TabCrumbView.CrumbNode crumbNode = (TabCrumbView.CrumbNode) obj;
                multipleDetailInfoPager.setCurrentItem(crumbNode.id, false);
            }
        });

        // Marks the first crumb, matching setCurrentItem(0) in updateCompanyDetail.
        setSelectedTabCrumbView(0);
    }

    /**
     * Each piece view must be a ViewGroup whose child 0 is the marker and child 1 the TextView.
     * The selected piece gets the primary marker color, normal text color and fake bold, and every
     * other piece gets the unselected colors.
     */
    private void setSelectedTabCrumbView(int selected) {
        if(companyInfoList != null){
            for (int i = 0; i < companyInfoList.size(); i++) {
                ViewGroup childAt = (ViewGroup) tabCrumbView.getPieceView(i);

                View view = childAt.getChildAt(0);
                TextView textView = (TextView) childAt.getChildAt(1);
                TextPaint paint = textView.getPaint();
                if (i == selected) {
                    view.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    textView.setTextColor(getResources().getColor(R.color.color_normal_text));
                    paint.setFakeBoldText(true);
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
                    textView.setTextColor(getResources().getColor(R.color.color_gray_text));
                    paint.setFakeBoldText(false);
                }
            }
        }
    }

    /**
     * True only for more than one company. A null, empty or single-entry list all count as one
     * company.
     */
    private boolean isMultipleCompany() {
        if (companyInfoList != null && companyInfoList.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Nothing happens for a null staffInfo. Otherwise the name is shown at once, and the company
     * pages wait for both lookups below.
     */
    private void initCompanyDetailInfo(final StaffInfo staffInfo) {
        if (staffInfo != null) {
            initName(staffInfo);

            countDownLatch = new CountDownLatch(2);
            // Keyed by the base class's userId, not staffInfo.getUserId().
            OrganizationTask.getInstance().getOrganizationInfoWithCompany(userId, new SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>>() {
                @Override
                public void onSuccessOnUiThread(HashMap<CompanyInfo, List<OrganizationMemberInfo>> companyMembers) {
                    // Both the map and the company list are replaced, so a later round never mixes
                    // in companies from an earlier one.
                    map = companyMembers;
                    companyInfoList = new ArrayList<>(map.keySet());

                    if (isMultipleCompany()) {
                        // For example, keys in the order [B, A, C] with A as the main company
                        // become [A, B, C].
                        moveMainCompanyToFirst(companyInfoList);
                    }

                    updateUI();
                }
            });

            FriendTask.getInstance().getFriendRelationShip(userId, new SimpleResultCallback<FriendRelationship>() {
                @Override
                public void onSuccessOnUiThread(FriendRelationship friendRelationship) {
                    // Stored in the base class field that getFriendRelationship returns. The pages
                    // read it for masking and for the chat-button rules.
                    StaffDetailFragment.this.friendRelationship = friendRelationship;

                    // This callback counts down only when userId is non-empty. With an empty userId
                    // the latch stays at 1 and the company pages are never built.
                    if (!TextUtils.isEmpty(userId)) {
                        updateUI();
                    }
                }
            });
        }
    }

    private void initName(StaffInfo staffInfo) {
        // The alias, when present, is shown instead of the real name.
        showName.setText(TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
        initStarContactInfo();
    }

    /**
     * Each callback counts down once, and the pages are built when the count reaches zero. A call
     * after that leaves the count at zero, so it builds the pages again.
     */
    private void updateUI() {
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0) {
            updateCompanyDetail();
        }
    }

    /**
     * Scans for the company whose id equals staffInfo's company id.
     */
    private void moveMainCompanyToFirst(List<CompanyInfo> companyInfoList) {
        int i = 0;
        for (; i < companyInfoList.size(); i++) {
            if (staffInfo.getCompanyId().equals(companyInfoList.get(i).getId())) {
                break;
            }
        }
        // main company not found: leave the order unchanged
        if (i >= companyInfoList.size()) {
            i = 0;
        }

        // For example, [B, C, A] with A at index 2: remove(2) returns A, and inserting it at 0
        // gives [A, B, C]. The other companies keep their relative order.
        if (i != 0) {
            companyInfoList.add(0, companyInfoList.remove(i));
        }
    }

    /**
     * Builds one pager page per company into viewContainer, or one page with no company name and
     * no department block when there are no companies. A second build replaces the first set, and
     * the privacy flags already received are applied to it again.
     */
    private void updateCompanyDetail() {
        // Looked up again on every build, as detailView is the only place the pager lives.
        multipleDetailInfoPager = (CustomViewPager) detailView.findViewById(R.id.multipleDetailInfo);
        // The previous pages are dropped before new ones are added, so a rebuild never doubles the
        // page count.
        viewContainer.clear();

        if (isMultipleCompany()) {
            initMultipleCompanyTabView();
        }
        // Chat, friend-request and option visibility are decided before any page exists. That
        // logic depends only on the relationship and staffInfo.
        updateUiWithFriendRelation();

        if (companyInfoList == null || companyInfoList.size() == 0) {
            ViewGroup viewGroupMultipleDetailInfoItem =
                    (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info_fragment, null);
            ListItemTextView contentCompanyName =
                    (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_enterprise_name);
            if(isOpenWaterMark){
                viewGroupMultipleDetailInfoItem.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                LinearLayout linearLayout = (LinearLayout)viewGroupMultipleDetailInfoItem.findViewById(R.id.layout_user_detail_info);
                linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                contentCompanyName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            // With no company there is no company name to show and no department block, so both
            // are hidden on the single page.
            contentCompanyName.setVisibility(View.GONE);
            viewContainer.add(viewGroupMultipleDetailInfoItem);
            viewGroupMultipleDetailInfoItem.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            viewGroupMultipleDetailInfoItem.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < companyInfoList.size(); i++) {
                // A page is skipped while the fragment has no activity, so the page count can be
                // lower than the company count.
                if(getActivity() != null) {
                    ViewGroup viewGroupMultipleDetailInfoItem =
                            (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info_fragment, null);
                    ListItemTextView contentCompanyName =
                            (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_enterprise_name);

                    if(isOpenWaterMark){
                        viewGroupMultipleDetailInfoItem.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        LinearLayout linearLayout = (LinearLayout)viewGroupMultipleDetailInfoItem.findViewById(R.id.layout_user_detail_info);
                        linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        contentCompanyName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                    }

                    // With several companies the name comes from the crumbs, so the row is hidden.
                    // A single company shows its name as the row's title.
                    if (isMultipleCompany()) {
                        contentCompanyName.setVisibility(View.GONE);
                    } else {
                        contentCompanyName.setVisibility(View.VISIBLE);
                        CompanyInfo tempCompanyInfo = companyInfoList.get(0);
                        if (tempCompanyInfo != null && !TextUtils.isEmpty(tempCompanyInfo.getName())) {
                            contentCompanyName.setTitle(tempCompanyInfo.getName());
                        }
                    }
                    viewContainer.add(viewGroupMultipleDetailInfoItem);
                    List<OrganizationMemberInfo> organizationMemberInfoList = map.get(companyInfoList.get(i));
                    // A company with no membership list, or an empty one, gets no department rows,
                    // and its department block stays as inflated.
                    if (organizationMemberInfoList != null && organizationMemberInfoList.size() > 0) {
                        initDepartmentView(organizationMemberInfoList, companyInfoList.get(i), viewGroupMultipleDetailInfoItem, i);
                    }
                    viewGroupMultipleDetailInfoItem.findViewById(R.id.detail_divider).setVisibility(View.GONE);
                    // Fills the personal rows on every page with the same staffInfo data, so the
                    // pages differ only in company name and departments.
                    updateStaffUI(viewGroupMultipleDetailInfoItem);
                }
            }
        }

        multipleDetailInfoPager.setVisibility(View.VISIBLE);
        // Setting the adapter again makes the pager re-read getCount and instantiate the new
        // pages.
        multipleDetailInfoPager.setAdapter(mPagerAdapter);
        // Cleared first so that repeated builds do not stack several page listeners.
        multipleDetailInfoPager.clearOnPageChangeListeners();
        multipleDetailInfoPager.addOnPageChangeListener(new PageChangeListener());
        multipleDetailInfoPager.setCurrentItem(0, false);
        resizeViewPager();
        // Reapplies the privacy flags to the new first page, because updateStaffUI has just reset
        // its rows.
        if (permissionUpdate != null) {
            permissionUpdate.run();
        }
    }

    /**
     * Keeps the crumbs and the pager height in step with the page the user swipes to.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTabCrumbView(position);
            tabCrumbView.scrollToChildByPosition(position);
            // The height is the row count of the selected page times the rce_dimen_size_48
            // dimension. For example, 12 rows at 48 pixels give 576.
            multipleDetailInfoPager.setCurrentPositionHeight((int) (getViewCount(position) * getResources().getDimension(R.dimen.rce_dimen_size_48)));
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    protected void setSuperiorVisibility(boolean toShow, View organizationView) {
        // The base class toggles the superior row, and the pager height is recomputed afterwards.
        super.setSuperiorVisibility(toShow, organizationView);
        resizeViewPager();
    }

    private void resizeViewPager() {
        // Skipped before the first build and once the fragment is detached, since getResources
        // needs an attached fragment.
        if(multipleDetailInfoPager != null && isAdded() && getActivity() != null){
            // Sized from page 0's row count times the rce_dimen_size_16 dimension. onPageSelected
            // uses the rce_dimen_size_48 dimension instead.
            multipleDetailInfoPager.setCurrentPositionHeight((int) (getViewCount(0) * getResources().getDimension(R.dimen.rce_dimen_size_16)));
        }
    }

    /**
     * Adds one fixed-height row per organization membership. A click opens the last node of that
     * membership's path. memberIndex fixes the index for the listener.
     */
    private void initDepartmentView(final List<OrganizationMemberInfo> organizationMemberInfos, CompanyInfo companyInfo, View viewGroupMultipleDetailInfoItem, final int index) {
        LinearLayout linearLayoutDepartment =
                (LinearLayout) viewGroupMultipleDetailInfoItem.findViewById(R.id.layout_department_Info);

        // Each membership gets one row of fixed height, added in list order.
        for (int i = 0; i < organizationMemberInfos.size(); i++) {

            View viewDepartment = getLayoutInflater().inflate(R.layout.rce_text_muti_company_list_item, null);

            TextView detailTxt = (TextView) viewDepartment.findViewById(R.id.detail);
            linearLayoutDepartment.addView(viewDepartment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.rce_dimen_size_48)));

            if(isOpenWaterMark){
                viewDepartment.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }


            // When the profile was opened from a search selection, rows do not respond to clicks,
            // lose their arrow, and the text is aligned to the right edge with a small margin.
            if (isFromSearchSelect()) {
                viewDepartment.setClickable(false);
                viewDepartment.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailTxt.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_5);
            }

            // The last row drops its divider only when a duty text exists.
            if (i == organizationMemberInfos.size() - 1 && !(TextUtils.isEmpty(staffInfo.getDuty()))) {
                viewDepartment.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            final int memberIndex = i;

            viewDepartment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrganizationMemberInfo organizationMemberInfo = organizationMemberInfos.get(memberIndex);
                    List<OrganizationPathInfo> pathInfoList = organizationMemberInfo.getPath();

                    if (pathInfoList != null && pathInfoList.size() > 0) {
                        // The last path node is the most specific organization, and its id opens
                        // the member list for it. An empty or missing path makes the click do
                        // nothing.
                        String id = pathInfoList.get(pathInfoList.size() - 1).getId();
                        OrganizationMemberActivity.start(getActivity(), id);
                    }
                }
            });
            updateDepartmentInfo(viewDepartment, organizationMemberInfos.get(i), companyInfo);
        }
    }

    private void updateUiWithFriendRelation() {
        // isSelf compares the shown user with the viewer, so viewing one's own profile never
        // offers chat or a friend button.
        boolean isSelf = userId.equals(myStaffInfo.getUserId());
        boolean isRequestList = isFromFriendRequestList();
        boolean hasChatBtn = false;
        boolean isOption = false;

        // From the friend-request list, a non-friend gets the request view. It is passed true only
        // when the relationship status is INVITED.
        if (isRequestList && !getFriendRelationship().isFriend()) {
            if (isSelf) {
                btFriend.setVisibility(View.GONE);
            } else {
                initFriendRequestView(getFriendRelationship().getStatus() != null &&
                        getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
            }
            hasChatBtn = false;
        } else {
            if (isSelf) {
                llChatButton.setVisibility(View.GONE);
            } else if (getFriendRelationship().isFriend()) {
                llChatButton.setVisibility(View.VISIBLE);
            } else {
                // A non-friend staff member gets the chat button when a mobile or staff number
                // exists. Non-staff users get the friend-request view instead.
                if (UserType.STAFF.equals(staffInfo.getUserType())) {
                    if(!TextUtils.isEmpty(staffInfo.getMobile()) || !TextUtils.isEmpty(staffInfo.getStaffNo())){
                        llChatButton.setVisibility(View.VISIBLE);
                    }

                    // For example, a non-executive viewer looking at an executive has the chat
                    // button hidden even when a mobile number exists.
                    if (!(myStaffInfo.isExecutive()) && staffInfo.isExecutive()) {
                        llChatButton.setVisibility(View.GONE);
                    }
                } else {
                    initFriendRequestView(getFriendRelationship().getStatus() != null &&
                            getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
                }
            }
            hasChatBtn = true;
        }

        // A search selection hides chat and moments on every path, and also turns off the option
        // below.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
            hasChatBtn = false;
        }

        if (optionShowObserver != null) {
            // isOption is never set to true, so the option shows only when hasChatBtn holds and a
            // mobile or staff number exists.
            optionShowObserver.showOption(((!TextUtils.isEmpty(staffInfo.getMobile()) || !TextUtils.isEmpty(staffInfo.getStaffNo())) && hasChatBtn) ? true : isOption);
        }
    }

    /**
     * Reassigned on each page build, so it ends pointing at the last page's name row. The update
     * event changes only that row.
     */
    ListItemTextView mulName;
    /**
     * Fills one page's personal rows from staffInfo and the JSON in its extra field. The privacy
     * handler may later overwrite some of these rows on the first page.
     */
    private void updateStaffUI(View viewGroupMultipleDetailInfoItem) {
        mulName = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_name);
        ListItemTextView liv_StaffNumber = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_staff_number);
        ListItemTextView liv_cellphone = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_cellphone);
        ListItemTextView liv_phone = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_phone);
        ListItemTextView liv_email = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_email);
        ListItemTextView liv_org = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_org);
        ListItemTextView liv_orgencode = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_orgencode);
        ListItemTextView liv_teacher_name = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_teacher_name);
        ListItemTextView liv_counsellor_name = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_counsellor_name);
        ListItemTextView liv_office_phone = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_office_phone);
        ListItemTextView liv_office_place = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_office_place);
        ListItemTextView liv_post = (ListItemTextView) viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_post);

        if(isOpenWaterMark){
            mulName.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_StaffNumber.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_cellphone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_phone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_email.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_post.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));

            liv_office_phone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_office_place.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_org.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_orgencode.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_teacher_name.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            liv_counsellor_name.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }

        // The name comes from the base class field, which onEventMainThread also updates.
        if (TextUtils.isEmpty(name)) {
            mulName.setVisibility(View.GONE);
        } else {
            mulName.setVisibility(View.VISIBLE);
        }
        mulName.setDetail(TextUtils.isEmpty(name) ? "-" : name);

        boolean showCellPhone = !TextUtils.isEmpty(staffInfo.getMobile());

        RceLog.d("wzl" , "showCellPhone===" + showCellPhone + ";getMobile=" +
                staffInfo.getMobile());
        liv_cellphone.setVisibility(View.VISIBLE);
        viewGroupMultipleDetailInfoItem.findViewById(R.id.view_divider_phone).setVisibility(View.VISIBLE);
        // The cellphone row is always shown. With a number, IAM.granted decides between eleven
        // asterisks and the real number with its call actions. Without a number the row shows "-".
        if (showCellPhone) {
            if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                liv_cellphone.setDetail("***********");
            } else {
                initCellPhoneAction(viewGroupMultipleDetailInfoItem);
                liv_cellphone.setDetail(staffInfo.getMobile());
            }
        } else {
            liv_cellphone.setDetail("-");
        }

        // With no office telephone the row keeps its inflated text. Otherwise it shows the number
        // or eight asterisks, decided by the same IAM.granted check.
        if (!TextUtils.isEmpty(staffInfo.getTel())) {
            if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                liv_phone.setDetail("********");
            } else {
                liv_phone.setDetail(staffInfo.getTel());
                liv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial(staffInfo.getTel());
                    }
                });
            }
        }

        // Tapping the email row opens a mailto intent when some app can handle it, and shows a
        // toast otherwise.
        if (!TextUtils.isEmpty(staffInfo.getEmail())) {
            liv_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + staffInfo.getEmail()));
                        if (Utils.checkIntent(getActivity(), intent)) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        liv_post.setDetail(TextUtils.isEmpty(staffInfo.getDuty()) ? "-" : staffInfo.getDuty());
        // With the organization-structure feature off, the company, department, superior and post
        // rows are hidden on this page.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_enterprise_name).setVisibility(View.GONE);
            viewGroupMultipleDetailInfoItem.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_superior).setVisibility(View.GONE);
            viewGroupMultipleDetailInfoItem.findViewById(R.id.liv_post).setVisibility(View.GONE);
        }

        String staffNo = staffInfo.getStaffNo();
        liv_StaffNumber.setDetail(TextUtils.isEmpty(staffNo) ? "-" : staffNo);
        // Organization names can be long, so the row may wrap. The row is hidden for userWork "0".
        liv_org.getDetailTextView().setSingleLine(false);
        liv_org.setVisibility(userWork.equals("0") ? View.GONE : View.VISIBLE);
        viewGroupMultipleDetailInfoItem.findViewById(R.id.view_divider_org).setVisibility(userWork.equals("0") ? View.GONE : View.VISIBLE);
        // getString throws when a key is missing, so one missing key among the six sends the page
        // to the catch block. There every row below except office phone shows "-", and neither
        // click listener is set.
        try {
            String extra = staffInfo.getExtra();
            JSONObject jsonObject = new JSONObject(extra);
            Log.e("jsonObject 解析的结果", "jsonObject ==" + jsonObject);
            String org = jsonObject.getString("org");
            String userOrgencode = jsonObject.getString("userOrgencode");
            String counsellorName = jsonObject.getString("counsellorName");
            String classTeacherName = jsonObject.getString("classTeacherName");
            String officename = jsonObject.getString("officename");
            String telephone = jsonObject.getString("telephone");
            // liv_teacher_name is the 辅导员 row (counsellorName, counsellorId); liv_counsellor_name
            // is the 班主任 row (classTeacherName, classTeacherId).
            if (jsonObject.has("counsellorId"))
            {
                String counsellorId = jsonObject.getString("counsellorId");
                // Opens the profile for counsellorId unless AntiShakeUtils.check(counsellorId)
                // returns true.
                liv_teacher_name.setOnClickListener(view -> {
                    if (TextUtils.isEmpty(liv_teacher_name.getDetail())) return;
                    if (!AntiShakeUtils.check(counsellorId)) {
                        Intent intent = new Intent(getContext(), UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, counsellorId);
                        startActivity(intent);
                    }
                });
            }
            if (jsonObject.has("classTeacherId"))
            {
                String classTeacherId = jsonObject.getString("classTeacherId");
                liv_counsellor_name.setOnClickListener(view -> {
                    if (TextUtils.isEmpty(liv_counsellor_name.getDetail())) return;
                    if (!AntiShakeUtils.check(classTeacherId)) {
                        Intent intent = new Intent(getContext(), UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, classTeacherId);
                        startActivity(intent);
                    }
                });
            }
            liv_org.setDetail(TextUtils.isEmpty(org) ? "-" : org);
            liv_orgencode.setDetail(TextUtils.isEmpty(userOrgencode) ? "-" : userOrgencode);
            // The arrow shows only when a name exists, so a row showing "-" does not look
            // clickable.
            liv_counsellor_name.setDetail(TextUtils.isEmpty(classTeacherName) ? "-" : classTeacherName);
            liv_counsellor_name.setArrowVisibility(TextUtils.isEmpty(classTeacherName) ? View.GONE : View.VISIBLE);
            liv_teacher_name.setDetail(TextUtils.isEmpty(counsellorName) ? "-" : counsellorName);
            liv_teacher_name.setArrowVisibility(TextUtils.isEmpty(counsellorName) ? View.GONE : View.VISIBLE);
            liv_office_phone.setDetail(TextUtils.isEmpty(telephone) ? "-" : telephone);
            liv_office_place.setDetail(TextUtils.isEmpty(officename) ? "-" : officename);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error", e.toString());
            liv_org.setDetail("-");
            liv_orgencode.setDetail("-");
            liv_counsellor_name.setDetail("-");
            liv_teacher_name.setDetail("-");
            liv_office_place.setDetail("-");
        }
        // The base class fills the superior row on this page from the supervisor id.
        updateManagerInfo(staffInfo.getSupervisorId(), viewGroupMultipleDetailInfoItem);
    }

    /**
     * Derives the department text from the membership path. A lone node equal to the company gives
     * that node's name. A second node of type NORMAL_COMPANY gives its name for a two-node path.
     * For longer paths it gives the last name when the database marks that company INDEPENDENT,
     * and "second - last" otherwise. For example, [Group, SubCo, Dept] with SubCo not independent
     * gives "SubCo - Dept".
     */
    private void updateDepartmentInfo(View viewDepartment, OrganizationMemberInfo organizationMemberInfo, CompanyInfo companyInfo) {
        TextView detailTxt = (TextView) viewDepartment.findViewById(R.id.detail);
        String organizationInfo = "";
        List<OrganizationPathInfo> pathInfoList = organizationMemberInfo.getPath();
        if (pathInfoList != null && pathInfoList.size() > 0) {
            if (pathInfoList.size() == 1 && pathInfoList.get(0).getId().equals(companyInfo.getId())) {
                organizationInfo = pathInfoList.get(pathInfoList.size() - 1).getName();
            } else if (pathInfoList.size() > 1) {
                if (pathInfoList.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                    if (pathInfoList.size() == 2) {
                        organizationInfo = pathInfoList.get(1).getName();
                    } else {
                        CompanyInfo tempCompanyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(organizationMemberInfo.getPath().get(1).getId());
                        if (tempCompanyInfo != null && tempCompanyInfo.getCompanyType() == CompanyType.INDEPENDENT) {
                            organizationInfo = pathInfoList.get(organizationMemberInfo.getPath().size() - 1).getName();
                        } else {
                            organizationInfo = pathInfoList.get(1).getName() + " - " + pathInfoList.get(organizationMemberInfo.getPath().size() - 1).getName();
                        }
                    }
                } else {
                    // When the second node is not a normal company, only the last, most specific
                    // node is shown.
                    organizationInfo = pathInfoList.get(pathInfoList.size() - 1).getName();
                }

            }
            detailTxt.setText(organizationInfo);

        } else {
            // With no path at all, the row falls back to the company's name. A single node that is
            // not the company leaves the text empty.
            if (companyInfo != null) {
                detailTxt.setText(companyInfo.getName());
            }

        }
    }

    /**
     * Counts every child of the page's detail layout, hidden or not, plus its department rows. It
     * returns 0 when there are no pages, and the position must be a valid page index.
     */
    private int getViewCount(int position) {
        if (viewContainer.size() == 0) {
            return 0;
        }

        ViewGroup layoutUserDetailInfo = (ViewGroup) viewContainer.get(position).findViewById(R.id.layout_user_detail_info);
        int count = 0;
        for (int i = 0; i < layoutUserDetailInfo.getChildCount(); i++) {
            View child = layoutUserDetailInfo.getChildAt(i);
            count++;
        }

        ViewGroup viewGroupDepartment = (ViewGroup) viewContainer.get(position).findViewById(R.id.layout_department_Info);
        count +=  viewGroupDepartment.getChildCount();
        return count;
    }

    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        // Only an update for the shown user changes the relationship UI. A visitor viewer takes
        // the mobile number from the friend's telephone.
        if (userId.equals(friendInfo.getId())) {
            if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
                staffInfo.setMobile(friendInfo.getTel());
            }
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
        }
        // Runs whichever user the update is for. It starts a new latch and both lookups again, and
        // the pages are then rebuilt.
        initCompanyDetailInfo(staffInfo);
    }

    /**
     * The pager's pages in display order. The adapter, getViewCount and the privacy handler all
     * read it, and updateCompanyDetail clears and refills it.
     */
    private List<ViewGroup> viewContainer = new ArrayList<>();
    PagerAdapter mPagerAdapter;

    /**
     * Each view is checked for null, since this may run before the base class has created them.
     */
    public void hideView(){
        if( llChatButton != null ) {
            llChatButton.setVisibility(View.GONE);
        }

        if(detailView != null ) {
            detailView.setVisibility(View.GONE);
        }

        if(momentLayout != null ){
            momentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 用户资料更新，联系人界面响应更新
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        if(mulName != null){
            mulName.setDetail(staffInfo.getName());
        }
        name = staffInfo.getName();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends EventBus delivery once the view is gone, since the handler writes to view rows.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Implemented by the host activity, which receives the server's friendFlag as text on the
     * OkHttp callback thread.
     */
    public interface OnDataPass {
        public void onDataPass(String data);
    }
}
