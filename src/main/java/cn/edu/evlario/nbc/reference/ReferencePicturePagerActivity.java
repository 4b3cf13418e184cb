/*
 * Previews the picture quoted inside a reference message, reusing the conversation picture pager
 * it extends. onCreate hides the more and show-original buttons and shows download. onResolveData
 * unwraps the quoted image from the message passed in the intent and hands the pager a single
 * standalone image message.
 */
package cn.edu.evlario.nbc.reference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.preview.ConversationPicturesPagerActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * 功能描述：引用消息中的图片消息预览<br>
 */
public class ReferencePicturePagerActivity extends ConversationPicturesPagerActivity {
    private ImageButton mMore;
    private Button mShowOriginal;
    private ImageButton mDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMore = (ImageButton) findViewById(R.id.more);
        mShowOriginal = (Button) findViewById(R.id.show_original);
        mDownload = (ImageButton) findViewById(R.id.download);
        mMore.setVisibility(View.GONE);
        mShowOriginal.setVisibility(View.GONE);
        mDownload.setVisibility(View.VISIBLE);
    }

    @Override
    protected ArrayList<Message> onResolveData() {
        Intent intent = getIntent();
        Message message = null;
        if (intent != null)
            message = intent.getParcelableExtra(Const.MESSAGE);
        // Both casts assume the extra holds a reference message that quotes an image; any other
        // content throws ClassCastException.
        ReferenceMessage referenceMessage = (ReferenceMessage) message.getContent();
        ImageMessage imageContent = (ImageMessage) referenceMessage.getReferenceContent();
        // The new message keeps the original target and conversation type but carries only the
        // quoted image.
        Message newMsg = Message.obtain(message.getTargetId(), message.getConversationType(), imageContent);
        // The pager always receives exactly one picture.
        ArrayList<Message> listImg = new ArrayList<Message>();
        listImg.add(newMsg);
        return listImg;
    }
}
