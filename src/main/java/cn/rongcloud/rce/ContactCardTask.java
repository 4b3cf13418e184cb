/*
 * Sets up contact cards for the chat extension when this task is initialized. onInit registers one
 * card module with three parts: a picker that opens a single-contact selection screen, an info
 * provider that turns a card's id into a one-item UserInfo list for a visitor, the file-transfer
 * robot or a staff member, and a click listener that opens the robot or user detail screen. It
 * also registers a forward filter that rebuilds contact-card messages with the current user as
 * sender, so forwarded cards are sent under that user's id.
 */
package cn.rongcloud.rce;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.edu.evlario.nbc.ui.contact.ContactCardSinglePickActivity;
import cn.edu.evlario.nbc.ui.contact.RobotDetailActivity;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;

import io.rong.contactcard.ContactCardExtensionModule;
import io.rong.contactcard.IContactCardClickListener;
import io.rong.contactcard.IContactCardInfoProvider;
import io.rong.contactcard.IContactCardSelectListProvider;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactCardTask extends ITask {
    @Override
    protected void onInit(final Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        // The module's three arguments are, in order, the selection provider, the info provider
        // and the click listener.
        ProviderConfig.setContactCardExtensionModule(
                new ContactCardExtensionModule(
                        new IContactCardSelectListProvider() {
                            @Override
                            public void onContactPluginClick(
                                    int requestCode,
                                    Fragment currentFragment,
                                    RongExtension extension,
                                    IPluginModule module) {

                                // Opens the picker through the extension with the request code and
                                // plugin module, so the extension can deliver the picked contact
                                // back to this plugin.
                                extension.startActivityForPluginResult(
                                        new Intent(
                                                currentFragment.getActivity(),
                                                ContactCardSinglePickActivity.class),
                                        requestCode,
                                        module);
                            }
                        },
                        new IContactCardInfoProvider() {
                            @Override
                            public void getContactAllInfoProvider(
                                    IContactCardInfoProvider.IContactCardInfoCallback iContactCardInfoCallback) {}

                            @Override
                            public void getContactAppointedInfoProvider(
                                    final String id,
                                    String name,
                                    String imgUrl,
                                    final IContactCardInfoProvider.IContactCardInfoCallback
                                            contactInfoCallback) {

                                // A visitor gets no lookup: the card is built from the name and
                                // image URL it came with, and an empty URL becomes a default
                                // avatar made from the name and id.
                                if (UserType.VISITOR.equals(
                                        CacheTask.getInstance()
                                                .getMyStaffInfo()
                                                .getUserType())) {
                                    String url =
                                            (TextUtils.isEmpty(imgUrl))
                                                    ? DefaultPortraitGenerate
                                                            .generateDefaultAvatar(name, id)
                                                    : imgUrl;
                                    UserInfo userInfo = new UserInfo(id, name, Uri.parse(url));
                                    List<UserInfo> arrayList = new ArrayList<>();
                                    arrayList.add(userInfo);
                                    // The callback receives a list holding just this one entry.
                                    contactInfoCallback.getContactCardInfoCallback(arrayList);

                                } else if (id != null && id.equals(FeatureConfigManager.getInstance()
                                        .getFileTransferRobotId())) {

                                    UserTask.getInstance()
                                            .getRobotUserInfo(
                                                    id,
                                                    new SimpleResultCallback<UserBasicInfo>() {
                                                        @Override
                                                        public void onSuccessOnUiThread(
                                                                UserBasicInfo userBasicInfo) {
                                                            UserInfo userInfo =
                                                                    new UserInfo(
                                                                            id,
                                                                            context.getString(
                                                                                    R.string
                                                                                            .rce_file_transfer),
                                                                            Uri.parse(
                                                                                    TextUtils.isEmpty(
                                                                                                    userBasicInfo
                                                                                                            .getPortraitUrl())
                                                                                            ? "drawable://"
                                                                                                    + R
                                                                                                            .drawable
                                                                                                            .file_transfer_robot
                                                                                            : userBasicInfo
                                                                                                    .getPortraitUrl()));
                                                            List<UserInfo> arrayList =
                                                                    new ArrayList<>();
                                                            arrayList.add(userInfo);
                                                            contactInfoCallback
                                                                    .getContactCardInfoCallback(
                                                                            arrayList);
                                                        }
                                                    });

                                } else {
                                    // Staff are looked up by id; the alias wins over the real name
                                    // when set, the portrait comes from DefaultPortraitGenerate
                                    // for the whole StaffInfo, and the card uses the id from
                                    // StaffInfo, not the id asked for.
                                    UserTask.getInstance()
                                            .getStaffInfo(
                                                    id,
                                                    new SimpleResultCallback<StaffInfo>() {
                                                        @Override
                                                        public void onSuccessOnUiThread(
                                                                StaffInfo staffInfo) {
                                                            if (null != staffInfo) {
                                                                String name =
                                                                        TextUtils.isEmpty(
                                                                                        staffInfo
                                                                                                .getAlias())
                                                                                ? staffInfo
                                                                                        .getName()
                                                                                : staffInfo
                                                                                        .getAlias();
                                                                String url =
                                                                        DefaultPortraitGenerate
                                                                                .generateDefaultAvatar(
                                                                                        staffInfo);
                                                                UserInfo userInfo =
                                                                        new UserInfo(
                                                                                staffInfo
                                                                                        .getUserId(),
                                                                                name,
                                                                                Uri.parse(url));
                                                                List<UserInfo> arrayList =
                                                                        new ArrayList<>();
                                                                arrayList.add(userInfo);
                                                                contactInfoCallback
                                                                        .getContactCardInfoCallback(
                                                                                arrayList);
                                                            } else {
                                                                // A missing staff record is reported as null rather
                                                                // than as an empty list.
                                                                contactInfoCallback
                                                                        .getContactCardInfoCallback(
                                                                                null);
                                                            }
                                                        }
                                                    });
                                }
                            }
                        },
                        new IContactCardClickListener() {
                            @Override
                            public void onContactCardClick(View v, ContactMessage contactMessage) {
                                if (TextUtils.isEmpty(contactMessage.getId())) {
                                    // 错误分享的联系人名片
                                    return;
                                }
                                String fileTransferId =
                                        FeatureConfigManager.getInstance().getFileTransferRobotId();
                                // The configured robot id may be null, so it is checked before
                                // comparing; a robot card opens the robot detail screen with only
                                // the user id.
                                if (fileTransferId != null
                                        && fileTransferId.equals(contactMessage.getId())) {
                                    Intent intent =
                                            new Intent(
                                                    v.getContext(), RobotDetailActivity.class);
                                    intent.putExtra(Const.USER_ID, fileTransferId);
                                    v.getContext().startActivity(intent);
                                } else {
                                    // Any other card opens the user detail screen with the
                                    // portrait, id and name from the message and FROM_FRIEND set
                                    // to false.
                                    Intent intent = new Intent();
                                    intent.putExtra(Const.PORTRAIT, contactMessage.getImgUrl());
                                    intent.putExtra(Const.USER_ID, contactMessage.getId());
                                    if (contactMessage
                                            .getId()
                                            .equals(
                                                    FeatureConfigManager.getInstance()
                                                            .getFileTransferRobotId())) {
                                        intent.setClass(
                                                v.getContext(), UserDetailActivity.class);
                                    } else {
                                        intent.setClass(
                                                v.getContext(), UserDetailActivity.class);
                                        intent.putExtra(Const.USER_NAME, contactMessage.getName())
                                                .putExtra(Const.FROM_FRIEND, false);
                                    }
                                    v.getContext().startActivity(intent);
                                }
                            }
                        }));

        // Forwarding a contact card sends a new Message to the selected target and conversation
        // type, reusing the same ContactMessage object with its sender set to the current user, so
        // the selected message's content is changed in place.
        ProviderConfig.setForwardActionListeners(
                new ProviderConfig.ForwardActionListener() {
                    @Override
                    public Message onFilterMessage(UIMessage selectedMessage) {
                        if (selectedMessage.getContent() instanceof ContactMessage) {
                            ContactMessage contactMessage =
                                    (ContactMessage) selectedMessage.getContent();
                            contactMessage.setSendUserId(RongIM.getInstance().getCurrentUserId());
                            return Message.obtain(
                                    selectedMessage.getTargetId(),
                                    selectedMessage.getConversationType(),
                                    contactMessage);
                        }
                        // Any content other than a contact card yields null.
                        return null;
                    }
                });
    }
}
