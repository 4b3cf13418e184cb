// Stand-in for the chat SDK's RongMentionManager: the "@" members picked while typing, handed to the next sent message.
package io.rong.imkit.mention;

import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager sInstance = new RongMentionManager();

    private IMentionedInputListener mentionedInputListener;
    private EditText editText;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<UserInfo> mentioned = new ArrayList<>();

    public static RongMentionManager getInstance() {
        return sInstance;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mentionedInputListener = listener;
    }

    /** The input bar of the shown conversation attaches here. */
    public void attach(EditText editText, Conversation.ConversationType type, String targetId) {
        this.editText = editText;
        this.conversationType = type;
        this.targetId = targetId;
        mentioned.clear();
    }

    public void detach(EditText editText) {
        if (this.editText == editText) {
            this.editText = null;
            mentioned.clear();
        }
    }

    /** Called by the input bar when "@" is typed; true when the app's listener took over. */
    public boolean onMentionTyped() {
        if (conversationType != Conversation.ConversationType.GROUP) {
            return false;
        }
        return mentionedInputListener != null && mentionedInputListener.onMentionedInput(conversationType, targetId);
    }

    /** Adds the picked member after the "@" just typed. */
    public void mentionMember(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        mentioned.add(userInfo);
        if (editText != null) {
            Editable text = editText.getText();
            int pos = editText.getSelectionStart() < 0 ? text.length() : editText.getSelectionStart();
            String insert = (userInfo.getName() == null ? userInfo.getUserId() : userInfo.getName()) + " ";
            if (pos == 0 || text.charAt(pos - 1) != '@') {
                insert = "@" + insert;
            }
            text.insert(pos, insert);
            editText.setSelection(Math.min(text.length(), pos + insert.length()));
        }
    }

    /** The members still named in the text; null when none. Clears the picks. */
    public MentionedInfo onSendButtonClick() {
        String text = editText == null ? "" : editText.getText().toString();
        List<String> ids = new ArrayList<>();
        for (UserInfo u : mentioned) {
            String name = u.getName() == null ? u.getUserId() : u.getName();
            if ((editText == null || text.contains("@" + name)) && !ids.contains(u.getUserId())) {
                ids.add(u.getUserId());
            }
        }
        mentioned.clear();
        if (ids.isEmpty()) {
            return null;
        }
        boolean all = ids.contains("ALL");
        return new MentionedInfo(all ? MentionedInfo.MentionedType.ALL : MentionedInfo.MentionedType.PART, ids, null);
    }
}
