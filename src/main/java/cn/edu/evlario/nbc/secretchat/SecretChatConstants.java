/*
 * Shared secret-chat constants: self-destruct durations counted in seconds, where zero turns the
 * timer off, and string tags named for the chat list, chat and image preview screens.
 */
package cn.edu.evlario.nbc.secretchat;

public class SecretChatConstants {

    public static final long TIME_DISABLED = 0;
    public static final long TIME_TEN_SECONDS = 0xa;
    public static final long TIME_THIRTY_SECONDS = 0x1e;
    public static final long TIME_ONE_MINUTE = 0x3c;
    /**
     * 0xe10 is 3600 and 0x15180 is 86400.
     */
    public static final long TIME_ONE_HOUR = 0xe10;
    public static final long TIME_ONE_DAY = 0x15180;


    public static final String DESTRUCTION_TAG_CHAT_LIST_ACTIVITY = "chat_list_activity";
    public static final String DESTRUCTION_TAG_CHAT_ACTIVITY = "chat_activity";
    public static final String DESTRUCTION_TAG_IMAGE_PREVIEW = "image_preview";

}
