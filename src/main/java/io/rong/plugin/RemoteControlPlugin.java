/*
 * Adds a remote-control entry to the chat's plugin panel. A click starts the remote-control screen
 * through an implicit action limited to this app's package, passing the conversation target and
 * the outgoing-control action as extras.
 */
package io.rong.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.remotecontrol.R;
import io.rong.wrapper.RongRemoteControlCommon;

/**
 * "+" panel entry of a private chat: opens the remote-control screen and asks to control the
 * desktop of the conversation's target.
 */
public class RemoteControlPlugin implements IPluginModule {

    /**
     * The activity is started by this action rather than by class; RongRemoteControlActivity reads
     * the extras given below.
     */
    public static final String ACTION_REMOTE_CONTROL = "io.rong.intent.action.remote_control.MAIN";

    public RemoteControlPlugin() {
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_remote_control_plugin);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_remote_control_plugin_title);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Without a fragment, extension or context there is nothing to start the activity from, so
        // the click is ignored.
        if (currentFragment == null || extension == null || currentFragment.getContext() == null) {
            return;
        }
        Context context = currentFragment.getContext();
        Intent intent = new Intent(ACTION_REMOTE_CONTROL);
        intent.putExtra("remote_target_id", extension.getTargetId());
        // The action is passed by its name string; the activity compares it with
        // ACTION_INCOMING_CONTROL's name, and anything else is treated as outgoing.
        intent.putExtra("remote_control_action", RongRemoteControlCommon.ControlAction.ACTION_OUTGOING_CONTROL.getName());
        // Restricting the intent to this package keeps another app that declares the same action
        // from receiving it.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
