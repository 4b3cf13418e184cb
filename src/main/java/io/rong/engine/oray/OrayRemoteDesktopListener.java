/*
 * Turns remote-desktop events into Android Handler messages, so they are handled on the thread of
 * the given Handler's looper. Each event posts a Message that carries only a what code: 302 for
 * connecting, 303 for connected, 304 for a new frame and 305 for disconnected, while onError only
 * logs. The handler must be non-null, because every posting method calls it directly.
 */
package io.rong.engine.oray;

import android.os.Handler;
import android.os.Message;

import io.rong.common.RLog;
import io.rong.wrapper.IRongRemoteDesktopListener;

public class OrayRemoteDesktopListener implements IRongRemoteDesktopListener {

    private static final String TAG = OrayRemoteDesktopListener.class.getName();

    private Handler handler;

    public OrayRemoteDesktopListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onRemoteDesktopConnecting() {
        RLog.i(TAG, "onRemoteDesktopConnecting");
        // Message.obtain may hand back a pooled Message; only what is set, so the receiver can
        // tell the events apart by that code alone.
        Message message = Message.obtain();
        message.what = 302;
        handler.sendMessage(message);
    }

    @Override
    public void onRemoteDesktopConnected() {
        RLog.i(TAG, "onRemoteDesktopConnected");
        Message message = Message.obtain();
        message.what = 303;
        handler.sendMessage(message);
    }

    @Override
    public void onRemoteDesktopDisconnected() {
        RLog.i(TAG, "onRemoteDesktopDisconnected");
        Message message = Message.obtain();
        message.what = 305;
        handler.sendMessage(message);
    }

    @Override
    public void onNewFrame() {
        RLog.i(TAG, "onNewFrame");
        Message message = Message.obtain();
        message.what = 304;
        handler.sendMessage(message);
    }

    @Override
    public void onError(int i) {
        RLog.i(TAG, "onError: " + i);
    }
}
