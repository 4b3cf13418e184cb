/*
 * A DialogFragment with no title bar whose body is the rce_secret_chat_prompt_dialog layout; it
 * holds no state and sets no listeners, so whoever shows it also has to dismiss it.
 */
package cn.edu.evlario.nbc.secretchat.wedget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cn.edu.evlario.nbc.R;

/**
 * 发起密聊后显示的等待对话框：转圈加“正在等待对方接受密聊邀请…”。
 * 由 CreateSecretChatActivity 显示，收到对方应答后关闭。
 */
public class PromptDialog extends DialogFragment {

    /**
     * A public no-argument constructor lets the fragment manager recreate the dialog.
     */
    public PromptDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rce_secret_chat_prompt_dialog, container, false);
    }
}
