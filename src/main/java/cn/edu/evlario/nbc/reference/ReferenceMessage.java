/*
 * A chat message type that carries a reply text plus the message being quoted, stored as JSON.
 * obtain builds a quote and fills objName from the quoted class's MessageTag when none is given,
 * and buildSendText copies a quote with a reply text attached. encode nests the quoted message's
 * own encoded JSON under referMsg; the byte[] constructor reverses it, using objName to pick which
 * referable class rebuilds it. Parcel transfer goes through the same encode and decode, so
 * anything left out of the JSON does not survive a Parcel.
 */
package cn.edu.evlario.nbc.reference;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;

/**
 * 引用消息：回复文本 + 被引用的消息（文本、图片、文件、图文）。
 * JSON 形如 {"content": 回复文本, "userId": 被引用消息的发送者, "objName": 被引用消息类型,
 * "referMsg": 被引用消息自身编码后的 JSON 对象}。
 */
@MessageTag(value = "RCE:ReferenceMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ReferenceMessage extends MessageContent {

    private static final String TAG = "ReferenceMessage";

    /**
     * 可以被引用的消息类型，解码时按类型名找到对应的类
     */
    private static final Class<?>[] REFERABLE_TYPES = new Class<?>[]{
            TextMessage.class, ImageMessage.class, FileMessage.class, RichContentMessage.class
    };

    /**
     * 回复的文本
     */
    private String content;
    /**
     * 被引用消息的发送者 id
     */
    private String userId;
    /**
     * 被引用消息的类型名，如 RC:TxtMsg
     */
    private String objName;
    /**
     * 被引用的消息内容
     */
    private MessageContent referMsg;

    public ReferenceMessage() {
    }

    /**
     * @param userId   被引用消息的发送者
     * @param referMsg 被引用的消息内容
     * @param objName  被引用消息的类型名
     */
    public static ReferenceMessage obtain(String userId, MessageContent referMsg, String objName) {
        ReferenceMessage message = new ReferenceMessage();
        message.userId = userId;
        message.referMsg = referMsg;
        // An empty objName is replaced with the MessageTag value of referMsg's class, or null if
        // referMsg is null or its class has no tag.
        message.objName = TextUtils.isEmpty(objName) ? objectNameOf(referMsg) : objName;
        return message;
    }

    /**
     * 以本条引用为模板，生成带回复文本的待发送消息
     */
    public ReferenceMessage buildSendText(String text) {
        // Reuses this quote's sender, quoted content and type name; the quoted content object is
        // shared, not re-encoded.
        ReferenceMessage message = obtain(userId, referMsg, objName);
        message.content = text;
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public MessageContent getReferenceContent() {
        return referMsg;
    }

    public String getObjName() {
        return objName;
    }

    /**
     * 回复的文本（复制、重新编辑时使用）
     */
    public String getEditSendText() {
        return content == null ? "" : content;
    }

    /**
     * On any failure, fields keep whatever was parsed so far, so a bad payload gives a partly or
     * wholly empty message instead of throwing.
     */
    public ReferenceMessage(byte[] data) {
        String json;
        try {
            json = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException " + e.getMessage());
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optString returns "" for missing keys, so absent fields become empty strings, not
            // null.
            content = object.optString("content");
            userId = object.optString("userId");
            objName = object.optString("objName");
            JSONObject refer = object.optJSONObject("referMsg");
            if (refer != null) {
                // objName must be read first because it decides which class rebuilds referMsg.
                referMsg = decodeContent(objName, refer);
            }
            if (object.has("user")) {
                setUserInfo(parseJsonToUserInfo(object.optJSONObject("user")));
            }
            if (object.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(object.optJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();
        try {
            // content is always written, as "" when null; putOpt skips null values, so a missing
            // sender, type, user or mention leaves its key out.
            object.put("content", getEditSendText());
            object.putOpt("userId", userId);
            object.putOpt("objName", objName);
            object.putOpt("user", getJSONUserInfo());
            object.putOpt("mentionedInfo", getJsonMentionInfo());
            if (referMsg != null) {
                // The quoted message's bytes are parsed back into a JSONObject so referMsg is
                // nested as an object, not as a string; a null encoding leaves the key out.
                byte[] bytes = referMsg.encode();
                if (bytes != null) {
                    object.put("referMsg", new JSONObject(new String(bytes, "UTF-8")));
                }
            }
            return object.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            // Any JSON or encoding error returns null instead of partial bytes.
            return null;
        }
    }

    /**
     * 按类型名把被引用的消息还原为对应的消息类
     */
    private static MessageContent decodeContent(String objName, JSONObject refer) {
        byte[] bytes;
        try {
            bytes = refer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // Looks for a class whose MessageTag value equals objName and builds it through its byte[]
        // constructor; a failing constructor is logged and the scan continues over the remaining
        // classes.
        for (Class<?> type : REFERABLE_TYPES) {
            MessageTag tag = type.getAnnotation(MessageTag.class);
            if (tag != null && tag.value().equals(objName)) {
                try {
                    Constructor<?> constructor = type.getConstructor(byte[].class);
                    return (MessageContent) constructor.newInstance((Object) bytes);
                } catch (Exception e) {
                    RLog.e(TAG, "decode " + objName + " failed: " + e.getMessage());
                }
            }
        }
        // 未知类型时按文本处理，至少保留可显示的文字
        String text = refer.optString("content", null);
        // With no "content" key the result is null, so a quoted image or file whose type is not
        // matched is dropped.
        return text == null ? null : TextMessage.obtain(text);
    }

    private static String objectNameOf(MessageContent content) {
        if (content == null) {
            return null;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入编码后的 JSON，读出时再解码，被引用的消息随之还原
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        byte[] bytes = encode();
        // A null encoding is written as an empty array, which createFromParcel turns back into a
        // blank message.
        dest.writeByteArray(bytes == null ? new byte[0] : bytes);
    }

    public static final Creator<ReferenceMessage> CREATOR = new Creator<ReferenceMessage>() {
        @Override
        public ReferenceMessage createFromParcel(Parcel source) {
            byte[] bytes = source.createByteArray();
            // createByteArray returns null when a null array was written; both null and empty give
            // a message with no fields set.
            if (bytes == null || bytes.length == 0) {
                return new ReferenceMessage();
            }
            return new ReferenceMessage(bytes);
        }

        @Override
        public ReferenceMessage[] newArray(int size) {
            return new ReferenceMessage[size];
        }
    };
}
