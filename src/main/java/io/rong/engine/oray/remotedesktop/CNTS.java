/*
 * Integer status codes from the plugin's connector, numbered 0 to 10, covering direct and relayed
 * connect attempts, login, connection set-up and loss, the first frame, and the handshakes.
 */
package io.rong.engine.oray.remotedesktop;

import android.app.Activity;

/**
 * OrayEngine's ConnectorListener compares the status from onStatusChanged against these values and
 * acts only on LOGIN, CONNECTED and DISCONNECTED.
 */
public class CNTS {
    /**
     * 直连发起连接
     */
    public static final int P2P = 0;
    /**
     * 中继发起连接
     */
    public static final int FORWARD = 1;
    /**
     * 开始登陆
     */
    public static final int LOGIN = 2;
    /**
     * 连接建立
     */
    public static final int CONNECTED = 3;
    /**
     * 连接断开
     */
    public static final int DISCONNECTED = 4;
    /**
     * 收到第一帧
     */
    public static final int FIRSTFRAME = 5;
    /**
     * 直连连接
     */
    public static final int P2P_CONNECTED = 6;
    /**
     * 直连连接握手
     */
    public static final int P2P_SHAKEHANDLE = 7;

    /**
     * 中继连接
     */
    public static final int FWD_CONNECTED = 8;
    /**
     * 中继连接握手
     */
    public static final int FWD_SHAKEHANDLE = 9;
    /**
     * 中继断开
     */
    public static final int FWD_DISCONNECT = 10;

    public static String getStatusString(int nStatus, Activity context) {
        return null;
    }

}
