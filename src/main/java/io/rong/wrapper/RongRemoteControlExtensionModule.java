/*
 * Links remote control to the IM library lifecycle. onCreate gets the client singleton and runs
 * its init, and onReceiveMessage passes each received message, with the batch flags, to
 * handleMessage. The two list methods declare the seven remote-control message classes to the
 * library, and the other callbacks are empty. onReceiveMessage relies on onCreate having run,
 * since remoteControlClient is null until then.
 */
package io.rong.wrapper;

import android.content.Context;

import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RemoteControlAcceptMessage;
import io.rong.message.RemoteControlCofigMessage;
import io.rong.message.RemoteControlHangupMessage;
import io.rong.message.RemoteControlInviteMessage;
import io.rong.message.RemoteControlRequestMessage;
import io.rong.message.RemoteControlRingingMessage;
import io.rong.message.RemoteControlSummaryMessage;

import java.util.ArrayList;
import java.util.List;

public class RongRemoteControlExtensionModule implements IMLibExtensionModule {

    private RongRemoteControlClient remoteControlClient;

    @Override
    public void onCreate(Context context, String appKey) {
        remoteControlClient = RongRemoteControlClient.getInstance();
        remoteControlClient.init(context);
    }

    @Override
    public boolean onReceiveMessage(Message message, int left, boolean offline, int hasPkg) {
        remoteControlClient.handleMessage(message, left, offline, hasPkg);
        // Returns true for every message, remote-control or not, and whether handleMessage
        // delivered, stored or dropped it.
        return true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLogin(String userId, String token) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onConnectStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {

    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        // A new list is built on each call.
        List<Class<? extends MessageContent>> list = new ArrayList<>();
        list.add(RemoteControlAcceptMessage.class);
        list.add(RemoteControlHangupMessage.class);
        list.add(RemoteControlRequestMessage.class);
        list.add(RemoteControlRingingMessage.class);
        list.add(RemoteControlSummaryMessage.class);
        list.add(RemoteControlInviteMessage.class);
        list.add(RemoteControlCofigMessage.class);
        return list;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        // This holds the same seven classes as getMessageContentList, so a new message class added
        // to one list appears in the other only if it is added there too.
        List<Class<? extends MessageContent>> list = new ArrayList<>();
        list.add(RemoteControlAcceptMessage.class);
        list.add(RemoteControlHangupMessage.class);
        list.add(RemoteControlRequestMessage.class);
        list.add(RemoteControlRingingMessage.class);
        list.add(RemoteControlSummaryMessage.class);
        list.add(RemoteControlInviteMessage.class);
        list.add(RemoteControlCofigMessage.class);
        return list;
    }
}
