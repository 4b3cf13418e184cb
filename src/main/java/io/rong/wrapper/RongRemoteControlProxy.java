/*
 * A lazily created singleton that implements IRongRemoteControlListener by passing each callback
 * on to one replaceable listener. Client init attaches it to the manager, so the app can change
 * the real listener here without registering again with the manager. While no listener is set,
 * every callback is dropped.
 */
package io.rong.wrapper;

public class RongRemoteControlProxy implements IRongRemoteControlListener {

    private static final String TAG = RongRemoteControlProxy.class.getName();
    private static RongRemoteControlProxy mInstance;
    private IRongRemoteControlListener mListener;

    private RongRemoteControlProxy(){

    }

    /**
     * The method is synchronized, so threads racing on the first call still get one shared
     * instance.
     */
    public static synchronized RongRemoteControlProxy getInstance(){
        if(mInstance == null){
            mInstance = new RongRemoteControlProxy();
        }
        return mInstance;
    }

    public void setRemoteControlListener(IRongRemoteControlListener listener){
        // This replaces any earlier listener; passing null stops forwarding.
        mListener = listener;
    }

    public IRongRemoteControlListener getRemoteControlListener(){
        return mListener;
    }

    @Override
    public void onRemoteControlOutgoing(RongRemoteControlSession session) {
        // Each forwarder checks for null first, so callbacks that arrive before a listener is set
        // are dropped without error.
        if(mListener != null)  mListener.onRemoteControlOutgoing(session);
    }

    @Override
    public void onRemoteControlConnected(RongRemoteControlSession session) {
        if(mListener != null)  mListener.onRemoteControlConnected(session);
    }

    @Override
    public void onRemoteControlDisconnected(RongRemoteControlSession session, RongRemoteControlCommon.DisconnectedReason reason) {
        if(mListener != null)  mListener.onRemoteControlDisconnected(session, reason);
    }

    @Override
    public void onRemoteControlledRinging(String userId) {
        if(mListener != null)  mListener.onRemoteControlledRinging(userId);
    }

    @Override
    public void onRemoteControlAccept(RongRemoteControlSession session) {
        if(mListener != null)  mListener.onRemoteControlAccept(session);
    }

    @Override
    public void onError(RongRemoteControlCommon.ErrorCode error) {
        if(mListener != null)  mListener.onError(error);
    }
}
