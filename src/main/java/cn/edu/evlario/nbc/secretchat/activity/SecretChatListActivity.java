/*
 * Shows the list of encrypted conversations, or an empty placeholder when there are none, by
 * switching between two fragments that share one container. Each onResume asks the service for
 * encrypted conversations: a non-empty result shows the list, while an empty result or an error
 * shows the placeholder. EventBus events keep the choice current. A removed conversation triggers
 * a new query, which switches to the placeholder when none are left, and any encrypted message
 * switches to the list. The add option loads the ids of executives who are not friends and opens
 * CreateSecretChatActivity with them as uncheckable.
 */
package cn.edu.evlario.nbc.secretchat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.secretchat.fragment.EmptySecretChatListFragment;
import cn.edu.evlario.nbc.secretchat.fragment.SecretChatListFragment;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class SecretChatListActivity extends BaseActivity {
    private static final String TAG = SecretChatListActivity.class.getSimpleName();

    /**
     * Tags used to find the two fragments in container_chat_list again, so later show and hide
     * calls reuse existing instances.
     */
    private static final String TAG_EMPTY_CHAT_LIST = "EmptySecretChatListFragment";
    private static final String TAG_CHAT_LIST = "SecretChatListFragment";

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);

        setContentView(R.layout.rce_secret_chat_activity_chat_list);

        // Registered here and unregistered in onDestroy, so both onEventMainThread handlers
        // receive events while the activity exists.
        EventBus.getDefault().register(this);

        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, so conversations created or removed while this screen
        // was in the background are reflected when it returns.
        RongIM.getInstance()
            .getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    if (conversations != null && conversations.size() > 0) {
                        showSecretChatListFragment();
                    } else {
                        showEmptySecretChatListFragment();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    RLog.e(TAG, "getConversationList error: " + errorCode.getMessage());
                    // An error is logged and then handled like an empty list.
                    showEmptySecretChatListFragment();
                }
            }, Conversation.ConversationType.ENCRYPTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private SecretChatListFragment getSecretChatListFragment() {
        SecretChatListFragment fragment = (SecretChatListFragment) mFragmentManager
                                                                                    .findFragmentByTag(TAG_CHAT_LIST);
        if (fragment == null) {
            fragment = new SecretChatListFragment();
            // The list uri has scheme rong, host the app's package name, path conversationlist,
            // and a query parameter named after the encrypted type with the value false.
            fragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName)
                               .buildUpon()
                               .appendPath("conversationlist")
                               .appendQueryParameter(Conversation.ConversationType.ENCRYPTED.getName(), "false")
                               .build());
            mFragmentManager.beginTransaction()
                .add(R.id.container_chat_list, fragment, TAG_CHAT_LIST)
                .commit();
        }

        return fragment;
    }

    private EmptySecretChatListFragment getEmptySecretChatListFragment() {
        EmptySecretChatListFragment fragment = (EmptySecretChatListFragment)
                                                                                    mFragmentManager.findFragmentByTag(TAG_EMPTY_CHAT_LIST);
        if (fragment == null) {
            fragment = new EmptySecretChatListFragment();
            mFragmentManager.beginTransaction()
                .add(R.id.container_chat_list, fragment, TAG_EMPTY_CHAT_LIST)
                .commit();
        }

        return fragment;
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_secret_chat);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_add));
    }

    @Override
    public void onOptionClick() {
        super.onOptionClick();
        // The create screen is opened only after the id lookup succeeds. On failure nothing
        // happens.
        loadUncheckableStaffIds();
    }

    private void loadUncheckableStaffIds() {
        OrganizationTask.getInstance().getAllExecutiveIdsExceptFriends(new SimpleResultCallback<List<String>>() {
            @Override
            public void onSuccessOnUiThread(List<String> uids) {
                Intent intent = new Intent(SecretChatListActivity.this, CreateSecretChatActivity.class);
                // The cast requires the lookup to hand back an ArrayList. These ids reach
                // PickManager.startPick as uncheckable.
                intent.putStringArrayListExtra(CreateSecretChatActivity.UNCHECKABLE_IDS, (ArrayList<String>) uids);
                startActivity(intent);
            }
        });
    }

    /**
     * A removal can only lower the count, so this handler only ever switches to the placeholder
     * and never back to the list.
     */
    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        RongIM.getInstance()
            .getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    if (conversations == null || conversations.size() == 0) {
                        showEmptySecretChatListFragment();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {}
            }, Conversation.ConversationType.ENCRYPTED);
    }

    public void onEventMainThread(Message message) {
        // Messages of any other conversation type leave the view unchanged.
        if (message.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
            showSecretChatListFragment();
        }
    }

    private void showSecretChatListFragment() {
        // Both getters add their fragment when it is missing, so the first switch puts both
        // fragments in the container and then shows one while hiding the other.
        mFragmentManager.beginTransaction()
            .show(getSecretChatListFragment())
            .hide(getEmptySecretChatListFragment())
            .commitAllowingStateLoss();
    }

    private void showEmptySecretChatListFragment() {
        mFragmentManager.beginTransaction()
            .show(getEmptySecretChatListFragment())
            .hide(getSecretChatListFragment())
            .commitAllowingStateLoss();
    }
}
