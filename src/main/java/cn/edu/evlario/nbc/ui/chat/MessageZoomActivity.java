package cn.edu.evlario.nbc.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Full-screen view of one message's text. Tapping the text or the background closes it with a
 * fade.
 */
public class MessageZoomActivity extends BaseNoActionbarActivity
{
    private TextView zoomTxt;
    private Message message;
    public static final String MESSAGEZOOM = "MessageAmplification";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_zoom);
        initView();

        Intent intent = getIntent();
        // The message comes as a parcelable extra under MESSAGEZOOM. If it is missing or is
        // neither text nor a group notice, the text stays empty, but link handling is still
        // installed.
        message = intent.getParcelableExtra(MESSAGEZOOM);

        if (message != null)
        {
            if (message.getContent() instanceof TextMessage)
            {
                TextMessage textMessage = (TextMessage) message.getContent();
                SpannableString spannableString = new SpannableString(AndroidEmoji.ensure(textMessage.getContent()));

                zoomTxt.setText(spannableString);
            }
            else if (message.getContent() instanceof GroupNoticeMessage)
            {
                GroupNoticeMessage groupNoticeMessage = (GroupNoticeMessage) message.getContent();
                SpannableString spannableString = new SpannableString(AndroidEmoji.ensure(groupNoticeMessage.getContent()));
                zoomTxt.setText(TextUtils.concat(getResources().getString(R.string.rce_group_notice_all), spannableString));
            }
        }

        zoomTxt.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener()
        {
            @Override
            public boolean onLinkClick(String link)
            {
                boolean handled = false;
                // The app's behaviour listener takes precedence, and the click listener is asked
                // only when there is none. If the one consulted returns true, the link is
                // considered handled.
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                boolean result = false;
                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();

                if (listener != null)
                {
                    result = listener.onMessageLinkClick(MessageZoomActivity.this, link);
                }
                else if (clickListener != null)
                {
                    result = clickListener.onMessageLinkClick(MessageZoomActivity.this, link, message);
                }
                if ((listener != null || clickListener != null) && result)
                {
                    return true;
                }

                // The prefix check ignores case. A matching link opens in the in-app webview
                // action limited to this package, and this activity closes. Other links return
                // false.
                String str = link.toLowerCase();
                if (str.startsWith("http") || str.startsWith("https"))
                {
                    Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                    intent.setPackage(MessageZoomActivity.this.getPackageName());
                    intent.putExtra("url", link);
                    startActivity(intent);
                    handled = true;
                    finish();
                }
                return handled;
            }
        }));
    }

    private void initView()
    {
        zoomTxt = (TextView) findViewById(R.id.zoom_txt);
        LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoom_layout);

        zoomTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishActivity();
            }
        });
        zoomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishActivity();
            }
        });
    }

    private void finishActivity()
    {
        finish();
        // Called right after finish so the fade applies to this activity's exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
