/*
 * Shows the screen used when there is no pinned secret chat list: it inflates a layout holding one
 * button, and a tap on that button starts CreateSecretChatActivity with no extras.
 */
package cn.edu.evlario.nbc.secretchat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.secretchat.activity.CreateSecretChatActivity;

/**
 * 没有固定密聊列表的时候 显示的界面
 */
public class EmptySecretChatListFragment extends Fragment {
    private Button mStartChatBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.rce_secret_chat_fragment_empty_chat_list, container, false);
        mStartChatBtn = (Button) view.findViewById(R.id.start_secret_chat);
        mStartChatBtn.setOnClickListener(mStartChatListener);
        return view;
    }

    /**
     * Assigned when the fragment object is built, before onCreateView runs, so the listener is
     * already set when the button takes it.
     */
    private View.OnClickListener mStartChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CreateSecretChatActivity.class);
            startActivity(intent);
        }
    };
}
