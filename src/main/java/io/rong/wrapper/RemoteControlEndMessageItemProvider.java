/*
 * Shows each RemoteControlSummaryMessage in the chat list as one text bubble. newView inflates the
 * text-message layout and stores its text view in a ViewHolder tag. bindView reads that tag and
 * fills in a localized end-reason string, the bubble side, a text colour and an icon. The Context
 * overload of getContentSummary supplies the list summary text. A tap reopens an outgoing session
 * for "MO" messages, and a long press offers to delete the message.
 */
package io.rong.wrapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.RemoteControlSummaryMessage;
import io.rong.remotecontrol.R;

/**
 * The annotation binds this provider to RemoteControlSummaryMessage and turns off the
 * showProgress, showWarning, showReadState and showSummaryWithName flags for these items.
 */
@ProviderTag(messageContent = RemoteControlSummaryMessage.class, showProgress = false, showWarning = false, showReadState = false, showSummaryWithName = false)
public class RemoteControlEndMessageItemProvider extends IContainerItemProvider.MessageProvider<RemoteControlSummaryMessage> {
    public RemoteControlEndMessageItemProvider() {
    }

    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with a null parent, so group is never used and the XML layout
        // parameters of the root are not resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_text_message,null);
        ViewHolder holder = new ViewHolder();
        holder.message = (AutoLinkTextView)view.findViewById(android.R.id.text1);
        // The holder is kept as the view tag so that bindView can get the text view back without
        // another findViewById, and bindView assumes every view it gets was built here.
        view.setTag(holder);
        return view;
    }

    public void bindView(View view, int position, RemoteControlSummaryMessage content, UIMessage data) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // If either argument is null nothing is bound, and a recycled view keeps the text, colours
        // and icon it showed before.
        if (data != null && content != null) {
            // The bubble side follows the UIMessage direction, where SEND means the right bubble,
            // while the text colour and icon below follow the content's own direction string, so
            // the two can disagree.
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            } else {
                holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            }

            String direction = content.getDirection();
            String endTips = "";
            // getReason must not return null, since a switch on a null enum throws
            // NullPointerException. Reasons not listed, such as ENGINE_UNSUPPORTED or
            // REMOTE_ENGINE_UNSUPPORTED, leave endTips as "", so the bubble shows no text.
            switch(content.getReason()) {
                case CANCEL:
                    endTips = view.getResources().getString(R.string.rc_remote_control_mo_cancel);
                    break;
                case REJECT:
                    endTips = view.getResources().getString(R.string.rc_remote_control_mo_reject);
                    break;
                case NO_RESPONSE:
                // NO_RESPONSE and BUSY_LINE share one string, while their REMOTE_ forms get
                // separate strings.
                case BUSY_LINE:
                    endTips = view.getResources().getString(R.string.rc_remote_control_mo_no_response);
                    break;
                case REMOTE_CANCEL:
                    endTips = view.getResources().getString(R.string.rc_remote_contro_mt_cancel);
                    break;
                case REMOTE_REJECT:
                    endTips = view.getResources().getString(R.string.rc_remote_contro_mt_reject);
                    break;
                case REMOTE_NO_RESPONSE:
                    endTips = view.getResources().getString(R.string.rc_remote_contro_mt_no_response);
                    break;
                case REMOTE_BUSY_LINE:
                    endTips = view.getResources().getString(R.string.rc_remote_contro_mt_busy);
                    break;
                // Local and remote hangups, both network errors and a failed desktop connection
                // all show the same terminated string.
                case  HANGUP:
                case REMOTE_HANGUP:
                case NETWORK_ERROR:
                case REMOTE_NETWORK_ERROR:
                case DESKTOP_CONNECT_FAILED:
                    endTips = view.getResources().getString(R.string.rc_remote_contro_terminalted);
                    break;
                case OTHER_DEVICE_HAD_ACCEPTED:
                    endTips = view.getResources().getString(R.string.rc_remote_control_other);
                    break;
            }
            holder.message.setText(endTips);
            // The padding is in pixels and sets the gap between the text and the icon placed
            // beside it.
            holder.message.setCompoundDrawablePadding(15);
            // The check is case-sensitive, so any value other than exactly "MO", null included,
            // takes the left colour and puts the icon before the text.
            if(direction != null && direction.equals("MO")) {
                holder.message.setTextColor(view.getResources().getColor(R.color.rc_remote_control_voice_color_right));
                Drawable drawable = view.getResources().getDrawable(R.drawable.rc_remote_control_right);
                // setCompoundDrawables draws with the bounds the drawable already has, so they are
                // set here to its intrinsic size, or the icon would not appear at its proper size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.message.setCompoundDrawables(null, null, drawable, null);
            } else {
                holder.message.setTextColor(view.getResources().getColor(R.color.rc_remote_control_color_left));
                Drawable drawable = view.getResources().getDrawable(R.drawable.rc_remote_control_left);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                holder.message.setCompoundDrawables(drawable, null, null, null);
            }

        }
    }

    /**
     * This overload returns null; only the overload that takes a Context builds summary text.
     */
    public Spannable getContentSummary(RemoteControlSummaryMessage data) {
        return null;
    }

    /**
     * REQUEST_CONTROL gives the request string and INVITE_CONTROL gives the invite string; any
     * other type, null included, gives an empty SpannableString. equals is called on the
     * constants, so a null control type does not throw, but data itself must not be null.
     */
    public Spannable getContentSummary(Context context, RemoteControlSummaryMessage data) {
        if (RongRemoteControlCommon.ControlType.REQUEST_CONTROL.equals(data.getControlType())) {
            return new SpannableString(context.getString(R.string.rc_remote_control_summary_request));
        } else {
            return RongRemoteControlCommon.ControlType.INVITE_CONTROL.equals(data.getControlType()) ? new SpannableString(context.getString(R.string.rc_remote_control_summary_invite)) : new SpannableString("");
        }
    }

    public void onItemClick(View view, int position, RemoteControlSummaryMessage content, UIMessage data) {
        String direction = content.getDirection();
        // Taps on an "other device accepted" summary do nothing, whatever its direction.
        if(content.getReason() == RongRemoteControlCommon.DisconnectedReason.OTHER_DEVICE_HAD_ACCEPTED){
            return;
        }
        // Only "MO" messages act on a tap. They start the remote-control screen again, passing the
        // conversation target id and the outgoing action name.
        if("MO".equals(direction)) {
            Intent intent = new Intent("io.rong.intent.action.remote_control.MAIN");
            intent.putExtra("remote_target_id",data.getTargetId());
            intent.putExtra("remote_control_action",RongRemoteControlCommon.ControlAction.ACTION_OUTGOING_CONTROL.getName());
            // FLAG_ACTIVITY_NEW_TASK is needed because the start below uses the application
            // context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setPackage limits the implicit action to activities in this app's own package.
            intent.setPackage(view.getContext().getPackageName());
            view.getContext().getApplicationContext().startActivity(intent);
        }
    }

    public void onItemLongClick(final View view, int i, RemoteControlSummaryMessage content, final UIMessage data) {
        // The menu has one item, so index 0 is the only choice that deletes. The message is
        // deleted by its id, and the null callback means the result is not reported.
        String[] items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    RongIM.getInstance().deleteMessages(new int[]{data.getMessageId()}, null);
                }

            }
        }).show();
    }

    /**
     * Holds the text view found in newView so that bindView can reuse it on recycled rows.
     */
    private static class ViewHolder {
        AutoLinkTextView message;

        private ViewHolder() {
        }
    }
}
