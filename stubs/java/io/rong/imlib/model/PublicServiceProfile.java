// Stand-in for the chat SDK's PublicServiceProfile: a public service account as the chat screen shows it (name, portrait, introduction, followed, input allowed).
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PublicServiceProfile implements Parcelable {

    private String targetId;
    private String name;
    private Uri portraitUri;
    private String introduction;
    private Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.APP_PUBLIC_SERVICE;
    private boolean isFollow;
    private boolean disableInput;
    private boolean disableMenu;

    public PublicServiceProfile() {
    }

    protected PublicServiceProfile(Parcel in) {
        targetId = in.readString();
        name = in.readString();
        portraitUri = in.readParcelable(Uri.class.getClassLoader());
        introduction = in.readString();
        publicServiceType = Conversation.PublicServiceType.setValue(in.readInt());
        isFollow = in.readInt() == 1;
        disableInput = in.readInt() == 1;
        disableMenu = in.readInt() == 1;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Conversation.PublicServiceType getPublicServiceType() {
        return publicServiceType;
    }

    public void setPublicServiceType(Conversation.PublicServiceType publicServiceType) {
        this.publicServiceType = publicServiceType;
    }

    /** The conversation type that chats with this account use. */
    public Conversation.ConversationType getConversationType() {
        return publicServiceType == Conversation.PublicServiceType.PUBLIC_SERVICE
                ? Conversation.ConversationType.PUBLIC_SERVICE : Conversation.ConversationType.APP_PUBLIC_SERVICE;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean follow) {
        isFollow = follow;
    }

    public boolean getDisableInput() {
        return disableInput;
    }

    public void setDisableInput(boolean disableInput) {
        this.disableInput = disableInput;
    }

    public boolean getDisableMenu() {
        return disableMenu;
    }

    public void setDisableMenu(boolean disableMenu) {
        this.disableMenu = disableMenu;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(name);
        dest.writeParcelable(portraitUri, flags);
        dest.writeString(introduction);
        dest.writeInt(publicServiceType == null ? 0 : publicServiceType.getValue());
        dest.writeInt(isFollow ? 1 : 0);
        dest.writeInt(disableInput ? 1 : 0);
        dest.writeInt(disableMenu ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicServiceProfile> CREATOR = new Creator<PublicServiceProfile>() {
        @Override
        public PublicServiceProfile createFromParcel(Parcel source) {
            return new PublicServiceProfile(source);
        }

        @Override
        public PublicServiceProfile[] newArray(int size) {
            return new PublicServiceProfile[size];
        }
    };
}
