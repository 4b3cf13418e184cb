/*
 * Base activity that puts each screen inside a shared layout: a title bar with a visible search
 * row, above a content area. onCreate inflates the layout and binds the views. A tap on the search
 * row opens SearchCenterActivity, and back and option taps go to the overridable onBackClick and
 * onOptionClick. setContentView fills the content area only. The launch URI's isFromPush flag
 * decides whether to log in again from cache. Finally an ActionBar helper over the bound views is
 * passed to onCreateActionBar.
 */
package cn.edu.evlario.nbc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchCenterActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

/**
 * @Description 带搜索框的Activity的基类
 */

public class BaseSearchActivity extends FragmentActivity {

    protected final String TAG = this.getClass().getSimpleName();

    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ViewGroup titleLinearLayout;
    private ViewGroup actionBarContainer;
    private ViewGroup contentLinearLayout;
    private TextView tvMidTitle;
    /**
     * Search row in the shared layout; it is protected so subclasses can hide it or change its
     * handling.
     */
    protected LinearLayout rcEdit_Ll;

    protected ActionBar actionBar;
    protected boolean isPush;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Each activity built on this base starts from the IM kit's configuration context.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RceLog.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The superclass call is needed because the override below inflates into the content area,
        // which only exists after this layout is set.
        super.setContentView(R.layout.rce_activity_base);
        actionBarContainer = findViewById(R.id.rl_actionbar);
        backImgBtn = findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = findViewById(R.id.imgbtn_nav_option);
        titleTextView = findViewById(R.id.tv_nav_title);
        subTitleTextView = findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = findViewById(R.id.ll_nav_title);
        contentLinearLayout = findViewById(R.id.ll_content);
        tvMidTitle = findViewById(R.id.tv_nav_mid_title);
        rcEdit_Ll = findViewById(R.id.rc_edit_ll);
        // The shared layout is made to show the search row here, so every subclass shows it unless
        // it hides the row again.
        rcEdit_Ll.setVisibility(View.VISIBLE);
        rcEdit_Ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with the application context, so no result comes back to this activity.
                startActivity(new Intent(getApplicationContext(), SearchCenterActivity.class));
            }
        });
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        optionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick();
            }
        });
        // A missing intent, URI or isFromPush parameter leaves the flag null, which counts as
        // neither push nor reconnect.
        Uri uri = null;
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
        }
        String isFromPush = null;
        if (uri != null) {
            isFromPush = uri.getQueryParameter("isFromPush");
        }
        isPush = isFromPush != null && isFromPush.equals("true");
        // Only the value "false" marks a reconnect. That case needs status DISCONNECTED exactly,
        // while a restore from saved state fires on any status other than CONNECTED.
        boolean connectionReconnect = isFromPush != null && isFromPush.equals("false");
        // 推送进入、断线重连或被系统回收后重建时，用缓存重新登录
        if (isPush
                || (connectionReconnect && IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED))
                || (savedInstanceState != null && !RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                .equals(RongIM.getInstance().getCurrentConnectionStatus()))) {
            // An empty cached user id means re-login cannot work. The activity hands over to
            // SplashActivity and returns early, so actionBar is never set.
            if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return ;
            } else {
                // With a cached user id, login runs from the cache and the screen keeps building.
                AuthTask.getInstance().loginWithCache();
            }
        }
        // Runs last, once every view is bound, so overrides can use the setters at once.
        onCreateActionBar(new ActionBar());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Adds the inflated layout under the title bar and search row instead of replacing the
        // window.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        // Appended after any views already in the content area.
        contentLinearLayout.addView(view);
    }

    public void onCreateActionBar(ActionBar actionBar) {
        // Overrides must call super to keep the actionBar field set.
        this.actionBar = actionBar;
    }

    /**
     * By default the back button closes the activity.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onOptionClick() {

    }

    /**
     * 动态权限申请的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 255, or every listed permission now granted, goes to normal handling.
        // Otherwise an alert shows the permissions that were not granted.
        if (requestCode == 255 || PermissionCheckUtil.checkPermissions(this, permissions)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults));
        }
    }

    /**
     * 自定义标题栏类
     */
    public class ActionBar {
        /**
         * Making the icon visible here means callers need no separate visibility call.
         */
        public void setBackDrawable(Drawable drawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(drawable);
        }

        /**
         * The option button is shown as soon as it gets an icon.
         */
        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        /**
         * Takes a View visibility constant.
         */
        public void setOptionVisible(int visible) {
            optionImgBtn.setVisibility(visible);
        }

        /**
         * Shows the title view the first time a title is set.
         */
        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        /**
         * Resolves the string resource, then follows the String path.
         */
        public void setTitle(int resId) {
            setTitle(getString(resId));
        }

        /**
         * A null or empty subtitle hides the view; otherwise the text is shown in the gray text
         * colour.
         */
        public void setSubTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(title);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Hides or shows the whole bar container, search row included.
         */
        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        /**
         * Empty or null text hides the middle title.
         */
        public void setMiddleTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(title);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Hides back, option and the title group, then inflates the custom layout into the bar
         * container. The container itself is returned, since inflate with a root attaches to it
         * and returns it.
         */
        public View setActionBar(int layoutRes) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);
            return LayoutInflater.from(BaseSearchActivity.this).inflate(layoutRes, actionBarContainer);
        }
    }


    @Override
    protected void onDestroy() {
        // Logs before the framework tears the activity down.
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
