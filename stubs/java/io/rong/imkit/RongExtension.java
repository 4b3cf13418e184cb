// Stand-in for the chat SDK's RongExtension: the chat input bar (voice switch, text box, "+" plugin panel, send button).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.ExtensionHistoryUtil;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Fragment fragment;
    private IExtensionClickListener clickListener;

    private ImageView voiceToggle;
    private ViewGroup containerLayout;
    private EditText editText;
    private View audioInputToggle;
    private View pluginToggle;
    private TextView sendToggle;
    private GridView pluginPanel;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private boolean voiceMode;

    public RongExtension(Context context) {
        super(context);
        init();
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The SDK's input bar also has an emoticon button and an emoticon board, which this stub's bar
     * does not build.
     */
    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.rc_extension_board, this, true);
        voiceToggle = findViewById(R.id.rc_voice_toggle);
        containerLayout = findViewById(R.id.rc_container_layout);
        editText = findViewById(R.id.rc_edit_text);
        audioInputToggle = findViewById(R.id.rc_audio_input_toggle);
        pluginToggle = findViewById(R.id.rc_plugin_toggle);
        sendToggle = findViewById(R.id.rc_send_toggle);
        pluginPanel = findViewById(R.id.rc_ext_plugin_panel);

        voiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSwitchToggleClick(v, containerLayout);
                }
            }
        });
        audioInputToggle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clickListener != null) {
                    clickListener.onVoiceInputToggleTouch(v, event);
                }
                return false;
            }
        });
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pluginPanel.getVisibility() == VISIBLE) {
                    pluginPanel.setVisibility(GONE);
                } else {
                    hideSoftInput();
                    if (voiceMode) {
                        setVoiceMode(false);
                    }
                    pluginPanel.setVisibility(VISIBLE);
                }
            }
        });
        sendToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (clickListener != null) {
                    clickListener.onSendToggleClick(v, text);
                }
                editText.setText("");
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginPanel.setVisibility(GONE);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && start < s.length() && s.charAt(start) == '@') {
                    RongMentionManager.getInstance().onMentionTyped();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                sendToggle.setVisibility(empty ? GONE : VISIBLE);
                pluginToggle.setVisibility(empty ? VISIBLE : GONE);
            }
        });
        sendToggle.setVisibility(GONE);
        pluginPanel.setAdapter(new PluginAdapter());
        pluginPanel.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                IPluginModule plugin = plugins.get(position);
                pluginPanel.setVisibility(GONE);
                if (clickListener != null) {
                    clickListener.onPluginClicked(plugin, position);
                }
            }
        });
    }

    /** Sets the conversation this bar sends to and loads the plugins of the registered modules for it. */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
        plugins.clear();
        plugins.addAll(RongExtensionManager.getInstance().getPluginModules(type, targetId));
        ((BaseAdapter) pluginPanel.getAdapter()).notifyDataSetChanged();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
        }
        RongMentionManager.getInstance().attach(editText, type, targetId);
    }

    /** The chat screen detaches when it goes away. */
    public void onDestroy() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
        RongMentionManager.getInstance().detach(editText);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        clickListener = listener;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return editText;
    }

    public boolean isMoreActionShown() {
        return pluginPanel.getVisibility() == VISIBLE;
    }

    public void collapseExtension() {
        pluginPanel.setVisibility(GONE);
        hideSoftInput();
    }

    public void showSoftInput() {
        if (voiceMode) {
            setVoiceMode(false);
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public boolean isVoiceMode() {
        return voiceMode;
    }

    /** Voice mode shows the "hold to talk" button in place of the text box. */
    public void setVoiceMode(boolean voice) {
        voiceMode = voice;
        audioInputToggle.setVisibility(voice ? VISIBLE : GONE);
        editText.setVisibility(voice ? GONE : VISIBLE);
        voiceToggle.setImageResource(voice ? R.drawable.rc_keyboard_toggle : R.drawable.rc_voice_toggle_selector);
        if (voice) {
            pluginPanel.setVisibility(GONE);
            hideSoftInput();
        }
        if (conversationType != null && targetId != null) {
            ExtensionHistoryUtil.setExtensionBarState(getContext(), DeviceUtils.ShortMD5(RongIM.getInstance().getCurrentUserId(), targetId, conversationType.getName()),
                    conversationType, voice ? ExtensionHistoryUtil.ExtensionBarState.VOICE
                            : ExtensionHistoryUtil.ExtensionBarState.NORMAL);
        }
    }

    /**
     * Starts a plugin's activity through the chat fragment; the request code carries the plugin's
     * place so that the result goes back to it.
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule pluginModule) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        int index = plugins.indexOf(pluginModule);
        if (index < 0) {
            plugins.add(pluginModule);
            index = plugins.size() - 1;
        }
        int code = ((index + 1) << 8) + (requestCode & 0xff);
        if (fragment != null) {
            fragment.startActivityForResult(intent, code);
        }
    }

    /** Hands an activity result to the plugin that asked for it. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    private class PluginAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.rc_ext_plugin_item, parent, false);
            IPluginModule plugin = plugins.get(position);
            ((ImageView) v.findViewById(R.id.rc_ext_plugin_icon)).setImageDrawable(plugin.obtainDrawable(getContext()));
            ((TextView) v.findViewById(R.id.rc_ext_plugin_title)).setText(plugin.obtainTitle(getContext()));
            return v;
        }
    }
}
