/*
 * Shows a centered line announcing a change to a secret chat's self-destruct timer. newView stores
 * the inflated TextView in a ViewHolder tag. bindView and the context summary both call
 * getPromptMessage, which names the actor and formats the duration. The actor is the "you" string
 * when the operator id matches the cached current user id, otherwise the other-side string. Any
 * duration outside the five recognized values is worded as the timer being closed.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(
        messageContent = SelfDestructTimeMessage.class, showPortrait = false, showProgress = false, showSummaryWithName = false
        , centerInHorizontal = true
)
public class SelfDestructTimeMessageItemProvider extends IContainerItemProvider.MessageProvider<SelfDestructTimeMessage> {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        View messageView = LayoutInflater.from(context).inflate(R.layout.rce_secret_message_item_destruct_time_provider, viewGroup, false);
        // The layout's root view must itself be a TextView, or this cast throws.
        holder.textView = (TextView) messageView;
        messageView.setTag(holder);
        return messageView;
    }

    @Override
    public Spannable getContentSummary(SelfDestructTimeMessage selfDestructTimeMessage) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, SelfDestructTimeMessage selfDestructTimeMessage) {
        return new SpannableString(getPromptMessage(context.getResources(), selfDestructTimeMessage));
    }

    @Override
    public void onItemClick(View view, int i, SelfDestructTimeMessage selfDestructTimeMessage, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int i, SelfDestructTimeMessage selfDestructTimeMessage, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.textView.setText(getPromptMessage(view.getResources(), selfDestructTimeMessage));
    }

    private String getPromptMessage(Resources resources, SelfDestructTimeMessage message) {

        String operator = message.getOperatorUserId();
        String current = CacheTask.getInstance().getUserId();

        // Count used by the minute, hour and day strings; each recognized value of those units
        // equals exactly one.
        Integer weight = 1;
        long selfDestructTime = message.getSelfDestructTime();
        String timeString = null;
        // Only exact values match. For example, 10 formats the seconds string with 10, and 3600
        // formats the hour string with 1. A value such as 45 or 0 leaves timeString null.
        if (selfDestructTime == 10L) {
            timeString = resources.getString(R.string.rce_date_second, selfDestructTime);
        } else if (selfDestructTime == 30L) {
            timeString = resources.getString(R.string.rce_date_second, selfDestructTime);
        } else if (selfDestructTime == 60L) {
            timeString = resources.getString(R.string.rce_date_minute, weight);
        } else if (selfDestructTime == 3600L) {
            timeString = resources.getString(R.string.rce_date_hour, weight);
        } else if (selfDestructTime == 86400L) {
            timeString = resources.getString(R.string.rce_date_day, weight);
        }

        // TextUtils.equals treats two nulls as equal, so a null operator with a null current id
        // counts as "you". The result is one of four strings: you or the other side, each combined
        // with either the timer prompt plus duration or the closed prompt. For example, another
        // user's 86400 gives the timer prompt with the other-side string and the one-day string.
        return TextUtils.equals(operator, current) ? (timeString == null ? resources.getString(R.string.rce_secret_self_destruct_timer_close_prompt, resources.getString(R.string.rce_secret_you)) : resources.getString(R.string.rce_secret_self_destruct_timer_prompt, resources.getString(R.string.rce_secret_you), timeString)) :
                timeString == null ? resources.getString(R.string.rce_secret_self_destruct_timer_close_prompt, resources.getString(R.string.rce_secret_other_side)) : resources.getString(R.string.rce_secret_self_destruct_timer_prompt, resources.getString(R.string.rce_secret_other_side), timeString);
    }

    private static class ViewHolder {
        TextView textView;
    }
}
