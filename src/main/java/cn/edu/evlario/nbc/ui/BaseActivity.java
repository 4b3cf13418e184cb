/*
 * Base activity that puts every screen inside a shared layout with a title bar above a content
 * area. onCreate inflates that layout and binds the title-bar views. It routes back and option
 * taps to the overridable onBackClick and onOptionClick. setContentView puts subclass layouts into
 * the content area instead of replacing the window. It also reads an isFromPush flag from the
 * launch URI, logs in again from cache when needed, and passes an ActionBar helper over the bound
 * views to onCreateActionBar.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

/**
 * @Description Activity基类
 */

public class BaseActivity extends FragmentActivity {

    protected final String TAG = this.getClass().getSimpleName();

    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private ViewGroup titleLinearLayout;
    private ViewGroup actionBarContainer;
    private ViewGroup contentLinearLayout;
    private TextView tvMidTitle;

    protected ActionBar actionBar;
    protected boolean isPush;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Every activity built on this base starts from the IM kit's configuration context rather
        // than the raw one.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RceLog.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The superclass setContentView is used because this class overrides setContentView to
        // fill the content area, and that area exists only once this base layout is set.
        super.setContentView(R.layout.rce_activity_base);
        actionBarContainer = findViewById(R.id.rl_actionbar);
        backImgBtn = findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = findViewById(R.id.imgbtn_nav_option);
        titleTextView = findViewById(R.id.tv_nav_title);
        subTitleTextView = findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = findViewById(R.id.ll_nav_title);
        contentLinearLayout = findViewById(R.id.ll_content);
        tvMidTitle = findViewById(R.id.tv_nav_mid_title);
        // Both buttons delegate to overridable methods, so subclasses change behaviour without
        // touching the listeners.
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
        // The flag comes from the intent data URI; a missing intent, URI or parameter leaves
        // isFromPush null.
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
        // The value "false" marks a reconnect launch, and any other value marks neither case. The
        // reconnect case needs status DISCONNECTED exactly, while the restored-state case fires on
        // any status other than CONNECTED.
        boolean connectionReconnect = isFromPush != null && isFromPush.equals("false");
        // 推送进入、断线重连或被系统回收后重建时，用缓存重新登录
        if (isPush
                || (connectionReconnect && IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED))
                || (savedInstanceState != null && !RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                .equals(RongIM.getInstance().getCurrentConnectionStatus()))) {
            // Without a cached user id no re-login is possible. The screen is replaced by
            // SplashActivity and onCreate returns before onCreateActionBar, so actionBar stays
            // unset.
            if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return ;
            } else {
                AuthTask.getInstance().loginWithCache();
            }
        }
        // Runs after all views are bound, so an override can use the ActionBar setters right away.
        onCreateActionBar(new ActionBar());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into the content area and attaches to it, placing the layout below the title
        // bar. It needs onCreate to have bound the container first.
        LayoutInflater.from(this).inflate(layoutResID, contentLinearLayout);
    }

    @Override
    public void setContentView(View view) {
        // The view is appended to the content area after whatever it already holds.
        contentLinearLayout.addView(view);
    }

    /**
     * Stores the helper in actionBar; an override that skips super leaves the field unset.
     */
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * By default the back button just closes the activity.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * Empty by default; the option button does nothing unless a subclass overrides this.
     */
    public void onOptionClick() {

    }

    /**
     * 动态权限申请的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 255, or all the listed permissions now being granted, passes the result to
        // normal handling. Otherwise an alert names the permissions that were not granted.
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
         * Setting an icon also makes the hidden button visible.
         */
        public void setBackDrawable(Drawable drawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(drawable);
        }

        public void setOptionDrawable(Drawable drawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(drawable);
        }

        /**
         * Expects a View visibility constant such as View.VISIBLE or View.GONE.
         */
        public void setOptionVisible(int visible) {
            optionImgBtn.setVisibility(visible);
        }

        /**
         * Shows the title view on first use.
         */
        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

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

        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        /**
         * A null or empty title hides the middle title.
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
         * Replaces the default bar. It hides back, option and the title group, then inflates the
         * layout into the bar container. Because inflate attaches to the given root, the returned
         * view is the container, not the new layout's root.
         */
        public View setActionBar(int layoutRes) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);
            return LayoutInflater.from(BaseActivity.this).inflate(layoutRes, actionBarContainer);
        }
    }


    @Override
    protected void onDestroy() {
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
