/*
 * Keeps the user on a loading screen while data syncs after login, moving a progress bar on
 * sync-complete events and animating trailing dots in the prompt. It registers with EventBus on
 * create and as an AuthTask login-state observer on resume. onConnectSuccess fills the bar to 100
 * and opens MainActivity, waiting two more seconds if the connection came within two seconds of
 * creation. A connection that finishes while the screen is in the background is handled at the
 * next onResume. A login failure, inactivity or a re-login request just finishes the screen.
 */
package cn.edu.evlario.nbc.ui.login;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseNoActionbarActivity;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.LoadingProgressView;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;

import io.rong.eventbus.EventBus;

/**
 * @Describe 正在加载界面
 */
public class LoadingDataActivity extends BaseNoActionbarActivity implements AuthTask.LoginStateObserver {

    /**
     * Debug tag.
     */
    private static final String TAG = LoadingProgressView.class.getSimpleName();

    /**
     * 进度的实际展示view.
     */
    LoadingProgressView progressView;

    /**
     * 同步数据完成前的等待动画.
     */
    TextView promptView;

    private ValueAnimator valueAnimator;
    /**
     * Every frame is five characters wide, so the prompt text does not shift as the dots appear.
     */
    private String[] dotFrames = new String[]{"     ", ".    ", ". .  ", ". . ."};
    /**
     * Set in onResume and onPause; onConnectSuccess reads it so that MainActivity is not launched
     * from the background.
     */
    private boolean isActivityInBackground;
    /**
     * Runs from 0 to 100: sync events raise it at most to 99, and only onConnectSuccess sets 100,
     * which onResume treats as the signal to move on.
     */
    private int syncProgress;
    /**
     * Creation time in milliseconds, used to keep this screen visible for at least two seconds.
     */
    private long createTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_loading_data);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);

        progressView = (LoadingProgressView) findViewById(R.id.rce_loading_progress_view);
        promptView = (TextView) findViewById(R.id.rce_loading_prompt_view);
        syncProgress = 0;

        createTime = System.currentTimeMillis();
        // Registration lets onEventMainThread receive sync events; it is undone in onDestroy.
        EventBus.getDefault().

                register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityInBackground = false;
        // The observer is added on every resume; onPause removes it only when finishing, and
        // otherwise onDestroy does.
        AuthTask.getInstance().

                addLoginStateObserver(this);
        if (valueAnimator == null) {
            // ofInt(0, 4) over one second yields values 0 to 4, and the modulo wraps 4 back to the
            // empty frame; for example, 2 shows ". .  ".
            valueAnimator = ValueAnimator.ofInt(0, 4).

                    setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    promptView.setText(String.format(getResources().

                                    getString(R.string.rce_loading_data),
                            dotFrames[value % dotFrames.length]));
                }
            });
        }

        valueAnimator.start();
        // Covers a connection that finished while the screen was paused: onConnectSuccess skipped
        // navigation then, so it happens here.
        if (syncProgress == 100) {
            startActivity(new Intent(LoadingDataActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityInBackground = true;
        // Only a finishing activity releases the animator and observer here; a paused screen that
        // is still alive keeps both.
        if (isFinishing()) {
            valueAnimator.cancel();
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Destroyed without finishing (e.g. rotated): onPause kept them, so they are released here.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        AuthTask.getInstance().removeLoginStateObserver(this);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave while loading; every other key is reported as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo info) {
        // A failure, inactivity and a re-login request all simply close this screen.
        RceLog.d(TAG, "onLoginFailure : " + errorCode);
        finish();
    }

    @Override
    public void onInactive() {
        finish();
    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {
        finish();
    }

    @Override
    public void onConnectSuccess() {
        promptView.setText(R.string.rce_loaded_data);
        syncProgress = 100;
        progressView.setProgress(100);
        // Once the connection is up, the dots stop and the bar fades out.
        valueAnimator.cancel();
        Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        progressView.startAnimation(out);
        // In the background nothing is launched; onResume later sees syncProgress at 100 and
        // navigates.
        if (!isActivityInBackground) {
            // The wait is a fixed 2000 ms: a connection 800 ms after creation opens the main
            // screen at about 2800 ms, while one at 2500 ms opens it at once.
            if (System.currentTimeMillis() - createTime < 2000) {
                /**
                 * 加载界面至少显示两秒后再进入主界面.
                 */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A login failure or re-login request meanwhile has closed this screen.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(LoadingDataActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Called right after startActivity and finish, it swaps the default
                        // transition for a fade.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 2000);
            } else {
                startActivity(new Intent(LoadingDataActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    public void onEventMainThread(Event.SyncCompleteEvent syncCompleteEvent) {
        if (syncCompleteEvent.getSuccessStatus()) {
            // Each successful event adds 33, giving 0, 33, 66 and 99; at 99 the check stops
            // further steps and leaves 100 to onConnectSuccess, and failed events change nothing.
            if (syncProgress < 99) {
                syncProgress += 33;
                progressView.setProgress(syncProgress);
                RceLog.i(TAG, "Load testing - onEventMainThread");
            }
        }
    }
}
