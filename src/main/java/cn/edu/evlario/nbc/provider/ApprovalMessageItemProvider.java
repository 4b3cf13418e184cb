/*
 * Renders approval messages as a bubble showing title, content, start and end times and a coloured
 * status, and opens the approval page in a web view when tapped. newView inflates the layout and
 * caches the child views in a ViewHolder stored as the view tag. bindView reads that holder back,
 * so any view passed to it must come from newView. The list summary is the message content as
 * plain text.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.RceDateUtils;
import cn.rongcloud.rce.lib.message.ApprovalMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.Date;

/**
 * 审批消息
 */

@ProviderTag(messageContent = ApprovalMessage.class, showReadState = true)
public class ApprovalMessageItemProvider extends IContainerItemProvider.MessageProvider<ApprovalMessage> {

    /**
     * Status codes compared against ApprovalMessage.getStatus() in bindView; each selects a text
     * and a colour.
     */
    private static final int APPROVING = 1;
    private static final int APPROVED = 2;
    private static final int DENIED = 3;

    private static final String TAG = ApprovalMessageItemProvider.class.getSimpleName();

    private static class ViewHolder {
        TextView title;
        LinearLayout layout;
        TextView content;
        TextView startTime;
        TextView endTime;
        TextView statusText;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_approval_message, null);

        ViewHolder holder = new ViewHolder();
        holder.layout = view.findViewById(R.id.layout_approval);
        holder.title = view.findViewById(R.id.tv_approval_title);
        holder.content = view.findViewById(R.id.tv_approval_content);
        holder.startTime = view.findViewById(R.id.tv_approval_start_time);
        holder.endTime = view.findViewById(R.id.tv_approval_end_time);
        holder.statusText = view.findViewById(R.id.tv_approval_status);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, ApprovalMessage approvalMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // bindView receives no Context, so it is taken from a bound child view to load strings and
        // colours.
        Context context = holder.layout.getContext();
        holder.content.setText(approvalMessage.getContent());

        // Sent messages get the right-hand bubble and received messages the left-hand one.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);

        } else {
            holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        }

        holder.title.setText(approvalMessage.getTitle());
        // Start and end times are epoch milliseconds, wrapped in Date and shown as two-digit
        // year/month/day followed by 24-hour hour:minute.
        holder.startTime.setText(RceDateUtils.formatDate(new Date(approvalMessage.getStartTime()), "yy/MM/dd HH:mm"));
        holder.endTime.setText(RceDateUtils.formatDate(new Date(approvalMessage.getEndTime()), "yy/MM/dd HH:mm"));
        switch (approvalMessage.getStatus()) {
            case APPROVING:
                holder.statusText.setText(context.getString(R.string.rce_approval_need_approving));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.rce_approval_message_need_approving));
                break;
            case APPROVED:
                holder.statusText.setText(context.getString(R.string.rce_approval_approved));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.rce_approval_message_approved));
                break;
            case DENIED:
                holder.statusText.setText(context.getString(R.string.rce_approval_denied));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.rce_approval_message_denied));
                break;
            // A status other than 1, 2 or 3 sets neither text nor colour, so the status view keeps
            // whatever it already shows.
            default:
                break;
        }
    }

    @Override
    public Spannable getContentSummary(Context context, ApprovalMessage approvalMessage) {
        return new SpannableString(approvalMessage.getContent());
    }

    @Override
    public Spannable getContentSummary(ApprovalMessage approvalMessage) {
        // Only the context-taking overload above produces a summary for this message type.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, ApprovalMessage approvalMessage, UIMessage uiMessage) {
        // The message extra is passed as the page URL. NEW_TASK lets startActivity work from a
        // non-activity context, and setPackage keeps the intent inside this app.
        Intent intent = new Intent(view.getContext(), RceWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Const.URL, approvalMessage.getExtra());
        intent.putExtra(Const.ABOUT, true);
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().startActivity(intent);
    }

    /**
     * Long presses are accepted and do nothing.
     */
    @Override
    public void onItemLongClick(View view, int i, ApprovalMessage approvalMessage, UIMessage uiMessage) {

    }
}
