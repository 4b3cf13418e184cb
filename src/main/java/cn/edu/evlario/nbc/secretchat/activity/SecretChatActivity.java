/*
 * Shows one encrypted conversation with the person in mTargetId, with a wait cover and a quit
 * cover over it that follow the session's status. onCreate reads the status once to set the
 * covers, then relies on the registered listener. Each listener callback checks the target and
 * moves its view work onto the UI thread. An established session shows the chat and resets its
 * uri, while a terminated one shows the quit cover and clears the input. The action bar's timer
 * shows the self-destruct time stored by SecretChatTask. Tapping the timer while the status is 3
 * opens a picker that saves a new time. EventBus updates also redraw the timer.
 */
package cn.edu.evlario.nbc.secretchat.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.secretchat.SecretChatConstants;
import cn.edu.evlario.nbc.secretchat.fragment.SecretChatFragment;
import cn.edu.evlario.nbc.tasks.SecretChatTask;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.PickerDialog;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Arrays;
import java.util.List;

public class SecretChatActivity extends BaseActivity {
    /**
     * Tag used to find the chat fragment again, so getSecretChatFragment creates one only when
     * none is registered under it.
     */
    private static final String FRAGMENT_TAG_SECRET_CHAT = "secret_chat";
    /**
     * Shown while the status is 1, and again after a cancel unless the status is 3.
     */
    private View mWaitCoverView;
    /**
     * Shown for status 4 or 5 and after termination. Tapping it removes the conversation and
     * closes the screen.
     */
    private View mQuitCoverView;
    private ImageView mTimerImageView;
    private TextView mTimerTextView;
    private String mTargetId;

    private View.OnClickListener mQuitButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the local encrypted conversation with the target. The null callback means
            // the result is not checked, and the screen finishes either way.
            RongIM.getInstance()
                .removeConversation(Conversation.ConversationType.ENCRYPTED, mTargetId, null);
            finish();
        }
    };

    private RongIMClient.EncryptedSessionConnectionListener mEncryptedSessionListener =
        new RongIMClient.EncryptedSessionConnectionListener() {
            @Override
            public void onEncryptedSessionResponse(String targetId) {
                // Events for other targets are ignored. The view change is posted with
                // runOnUiThread so that views are only touched on the main thread.
                if (TextUtils.equals(targetId, mTargetId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitCoverView.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onEncryptedSessionRequest(String targetId, boolean agree) {}

            @Override
            public void onEncryptedSessionCanceled(String targetId) {
                if (TextUtils.equals(targetId, mTargetId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The status is read again at cancel time, and the wait cover comes
                            // back for every value except 3.
                            int status = RongIM.getInstance()
                                                        .getEncryptedSessionStatus(SecretChatActivity.this, mTargetId);
                            if (status != 3) {
                                mWaitCoverView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onEncryptedSessionEstablished(String targetId) {
                if (TextUtils.equals(targetId, mTargetId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitCoverView.setVisibility(View.GONE);
                            // Builds the same uri as getSecretChatFragment: scheme rong, host the
                            // app's package name, path segments conversation and the encrypted
                            // type's name, and a targetId query of mTargetId.
                            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
                                         .buildUpon()
                                         .appendPath("conversation")
                                         .appendPath(Conversation.ConversationType.ENCRYPTED.getName())
                                         .appendQueryParameter("targetId", mTargetId)
                                         .build();
                            getSecretChatFragment().setUri(uri);
                            // Redrawn so the timer shows the time stored for this target now that
                            // the session exists.
                            refreshActionBar();
                        }
                    });
                }
            }

            @Override
            public void onEncryptedSessionTerminated(final String targetId) {
                if (TextUtils.equals(targetId, mTargetId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWaitCoverView.setVisibility(View.GONE);
                            mQuitCoverView.setVisibility(View.VISIBLE);
                            // On termination the extension panel is collapsed and any draft text
                            // is discarded.
                            getSecretChatFragment().collapseExtension();
                            CharSequence chatInput = getSecretChatFragment().getInputEditText().getText();
                            // setText(null) is called only when the input holds at least one
                            // character, so empty input is left untouched.
                            if (chatInput != null && chatInput.length() > 0) {
                                getSecretChatFragment().getInputEditText().setText(null);
                            }
                            refreshActionBar();
                        }
                    });
                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);

        setContentView(R.layout.rce_secret_chat_activity_chat);

        // Every later status query, uri and timer lookup uses this id. It is null if the extra is
        // missing.
        mTargetId = getIntent().getStringExtra(Const.TARGET_ID);

        mWaitCoverView = findViewById(R.id.rce_cover_wait);

        mQuitCoverView = findViewById(R.id.rce_cover_quit);
        mQuitCoverView.setOnClickListener(mQuitButtonClickListener);

        initActionBar();

        // The covers set below come from this one status read. Every later change arrives through
        // the listener registered on the next line.
        int status = RongIM.getInstance().getEncryptedSessionStatus(this, mTargetId);
        RongIM.getInstance().registerEncSessionListener(mEncryptedSessionListener);

        // Status 1 shows the wait cover. 4 or 5 shows the quit cover and hides the wait cover. Any
        // other value hides the wait cover and leaves the quit cover as the layout has it.
        if (status == 1) {
            mWaitCoverView.setVisibility(View.VISIBLE);
        } else {
            if (status == 5 || status == 4) {
                mQuitCoverView.setVisibility(View.VISIBLE);
            }
            mWaitCoverView.setVisibility(View.GONE);
        }

        // getSecretChatFragment adds the fragment when it is not found by tag, and this separate
        // transaction then makes it visible.
        getSupportFragmentManager().beginTransaction()
            .show(getSecretChatFragment()).commit();
        // Registration is needed for onEventMainThread to receive self-destruct time updates, and
        // is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initActionBar() {
        actionBar.setActionBar(R.layout.rce_secret_chat_action_bar_chat_activity);

        ImageView backImageView = (ImageView) findViewById(R.id.img_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTimerImageView = (ImageView) findViewById(R.id.img_timer);
        mTimerTextView = (TextView) findViewById(R.id.tv_timer);
        View.OnClickListener timerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the timer are ignored unless the status is 3.
                if (RongIM.getInstance().getEncryptedSessionStatus(SecretChatActivity.this, mTargetId) == 3) {
                    createSettingSelfDestructTimeDialog().show();
                }
            }
        };
        mTimerImageView.setOnClickListener(timerClickListener);
        mTimerTextView.setOnClickListener(timerClickListener);

        refreshActionBar();
    }

    private void refreshActionBar() {
        // A time above zero shows the available icon and a label. Zero or a negative time shows
        // the unavailable icon and no text. A positive time that matches none of the five
        // constants gets an empty label.
        long selfDestructTime = SecretChatTask.getSelfDestructTime(this, mTargetId);
        if (selfDestructTime > 0) {
            mTimerImageView.setImageResource(R.drawable.rce_secret_set_time_available);
            String text = "";
            if (selfDestructTime == SecretChatConstants.TIME_ONE_DAY) {
                text = getResources().getString(R.string.rce_secret_timer_one_day);
            } else if (selfDestructTime == SecretChatConstants.TIME_ONE_HOUR) {
                text = getResources().getString(R.string.rce_secret_timer_one_hour);
            } else if (selfDestructTime == SecretChatConstants.TIME_ONE_MINUTE) {
                text = getResources().getString(R.string.rce_secret_timer_one_minute);
            } else if (selfDestructTime == SecretChatConstants.TIME_THIRTY_SECONDS) {
                text = getResources().getString(R.string.rce_secret_timer_30_seconds);
            } else if (selfDestructTime == SecretChatConstants.TIME_TEN_SECONDS) {
                text = getResources().getString(R.string.rce_secret_timer_10_seconds);
            }
            mTimerTextView.setText(text);
        } else {
            mTimerImageView.setImageResource(R.drawable.rce_secret_set_time_unavailable);
            mTimerTextView.setText(null);
        }
    }

    /**
     * Looks the fragment up by tag, and if it is missing, creates it with the encrypted
     * conversation uri and adds it to the chat container.
     */
    private SecretChatFragment getSecretChatFragment() {
        SecretChatFragment fragment = (SecretChatFragment) getSupportFragmentManager()
                                                                   .findFragmentByTag(FRAGMENT_TAG_SECRET_CHAT);
        if (fragment == null) {
            fragment = new SecretChatFragment();
            fragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName)
                               .buildUpon()
                               .appendPath("conversation")
                               .appendPath(Conversation.ConversationType.ENCRYPTED.getName())
                               .appendQueryParameter("targetId", mTargetId)
                               .build());
            getSupportFragmentManager().beginTransaction()
                .add(R.id.rce_container_secret_chat, fragment, FRAGMENT_TAG_SECRET_CHAT)
                .commitAllowingStateLoss();
        }
        return fragment;
    }

    private AlertDialog createSettingSelfDestructTimeDialog() {
        // Labels and values are matched by index, so the string array must list six entries in the
        // same order as values. Entry i shows label i and saves values.get(i).
        final List<String> list = Arrays.asList(getResources()
                                                                .getStringArray(R.array.rce_secret_dialog_items_set_timer));
        final List<Long> values = Arrays.asList(SecretChatConstants.TIME_DISABLED, SecretChatConstants.TIME_TEN_SECONDS,
                SecretChatConstants.TIME_THIRTY_SECONDS, SecretChatConstants.TIME_ONE_MINUTE, SecretChatConstants.TIME_ONE_HOUR,
                SecretChatConstants.TIME_ONE_DAY);
        long selfDestructTime = SecretChatTask.getSelfDestructTime(this, mTargetId);
        // A negative stored time keeps index 0, the TIME_DISABLED entry. Otherwise indexOf gives
        // the position, for example TIME_ONE_MINUTE gives 3, or -1 when the time is not in the
        // list.
        int selectedIndex = 0;
        if (selfDestructTime >= 0) {
            selectedIndex = values.indexOf(selfDestructTime);
        }
        PickerDialog.PickerDialogBuilder builder = new PickerDialog.PickerDialogBuilder(this)
                                                           .setNegativeText(getResources().getString(R.string.rce_cancel))
                                                           .setPositiveText(getResources().getString(R.string.rce_OK))
                                                           .setList(list)
                                                           .setTitle(getResources().getString(R.string.rce_secret_dialog_set_timer_title))
                                                           .setSelectedIndex(selectedIndex);
        PickerDialog dialog = builder.build();
        dialog.setPositiveClickListener(new PickerDialog.OnButtonClickListener() {
            @Override
            public void onClick(int which) {
                // which is the chosen index into values. The time is saved for this target and the
                // timer is redrawn at once.
                long time = values.get(which);
                SecretChatTask.getInstance().setSelfDestructTime(mTargetId, time);
                refreshActionBar();
            }
        });
        return dialog;
    }

    /**
     * EventBus delivers this on the main thread whenever a self-destruct time update is posted, so
     * the timer follows changes made outside this dialog.
     */
    public void onEventMainThread(Event.UpdateSelfDestructTimeEvent event) {
        refreshActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are undone so that no event or session callback reaches the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        RongIM.getInstance().unRegisterEncSessionListener(mEncryptedSessionListener);
    }
}
