/*
 * Adds a multi-select forward button to the chat screen. On click it collects the checked messages
 * from a ConversationFragment, keeps only the ones that can be forwarded, and starts
 * ForwardActivity with them as a list to send one by one. The Activity, not the fragment, starts
 * ForwardActivity for a result, so the hosting Activity's onActivityResult receives the outcome.
 */
package cn.edu.evlario.nbc.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.R;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息多选时底部的"转发"按钮：把勾选的消息交给转发页面逐条转发。
 * 转发完成后转发页面返回 ForwardConst.RESULT_FORWARD_DONE，聊天页面据此退出多选。
 */
public class ForwardClickActions implements IClickActions {

    /**
     * Request code the hosting Activity must match in onActivityResult to pick up the forward
     * result.
     */
    public static final int REQUEST_FORWARD = 81;

    public ForwardClickActions() {
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rce_ic_multi_forward);
    }

    @Override
    public void onClick(Fragment curFragment) {
        // A ConversationFragment is needed for getCheckedMessages, and an attached Activity is
        // needed to show toasts and start the page; otherwise the click does nothing.
        if (!(curFragment instanceof ConversationFragment) || curFragment.getActivity() == null) {
            return;
        }
        List<Message> checked = ((ConversationFragment) curFragment).getCheckedMessages();
        if (checked == null || checked.isEmpty()) {
            Toast.makeText(curFragment.getActivity(), R.string.rce_forward_select_none, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Message> messages = new ArrayList<>();
        // Drops null messages, messages without content, and ones whose send failed or was
        // canceled. For example, three checked messages with one failed forwards two; if all are
        // dropped, the same empty-selection toast is shown.
        for (Message message : checked) {
            if (message != null && message.getContent() != null
                    && message.getSentStatus() != Message.SentStatus.FAILED
                    && message.getSentStatus() != Message.SentStatus.CANCELED) {
                messages.add(message);
            }
        }
        if (messages.isEmpty()) {
            Toast.makeText(curFragment.getActivity(), R.string.rce_forward_select_none, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(curFragment.getActivity(), ForwardActivity.class);
        intent.putParcelableArrayListExtra(ForwardConst.MESSAGE_LIST, messages);
        intent.putExtra(ForwardConst.SINGLE_TRANSMIT, true);
        intent.putExtra(ForwardConst.FROM_MULTI_SELECT, true);
        curFragment.getActivity().startActivityForResult(intent, REQUEST_FORWARD);
    }
}
