/*
 * Runs one remote-control session at a time as a hierarchical state machine, with an idle state as
 * the parent of incoming, outgoing, connecting and connected states. Local actions, signalling
 * messages from peers, engine results, send failures and timeouts all arrive as message codes, and
 * the current state's processMessage decides what to send, what to report and where to move.
 * Signalling goes out as private-conversation messages stamped with the current session id. A
 * single timeout task, keyed by the local user id, is armed when a session opens and is cancelled
 * once the desktop connects or the session ends. Listener callbacks are posted to the main thread;
 * init must run before any event is sent.
 */
package io.rong.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.engine.oray.OrayEngine;
import io.rong.engine.oray.OrayRemoteDesktopListener;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.stateMachine.State;
import io.rong.imlib.stateMachine.StateMachine;
import io.rong.message.RemoteControlAcceptMessage;
import io.rong.message.RemoteControlCofigMessage;
import io.rong.message.RemoteControlHangupMessage;
import io.rong.message.RemoteControlInviteMessage;
import io.rong.message.RemoteControlRequestMessage;
import io.rong.message.RemoteControlRingingMessage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A single process-wide instance holds the session, the engine, the timer and the listeners, so
 * every state class below reads and writes the same fields through the outer instance.
 */
public class RongRemoteControlManager extends StateMachine {
    private final static String TAG = RongRemoteControlManager.class.getSimpleName();
    /**
     * 60000 ms, so one minute. The same task that is armed on a new call or invite keeps running
     * through the connecting state and is cancelled only by SM_CMD_CONNECTED or by an exit path.
     */
    private static final int REMOTE_CONTROL_TIMEOUT_INTERVAL = 1000 * 60;

    // 状态机事件
    private static final int SM_CMD_MAKE_CALL = 101;
    /**
     * Only IncomingState handles this; msg.obj must be the String user id that the accept message
     * is sent to.
     */
    private static final int SM_CMD_ACCEPT = 102;
    /**
     * The reason sent to the peer depends on the state: REJECT while incoming, CANCEL while
     * outgoing or connecting, HANGUP once connected.
     */
    private static final int SM_CMD_HANGUP_SELF = 103;
    /**
     * msg.obj is the received Message. IdleState opens a session from it; every other state
     * handles it only to answer BUSY_LINE to senders other than the current target.
     */
    private static final int SM_CMD_INVITE = 201;
    /**
     * msg.obj is read as a Message only in IncomingState, where it is checked for an echo from
     * this same account; OutgoingState acts on the code alone.
     */
    private static final int SM_CMD_REMOTE_ACCEPT = 202;
    /**
     * msg.obj is the String user id passed unchanged to onRemoteControlledRinging.
     */
    private static final int SM_CMD_RINGING = 203;
    /**
     * msg.obj must be a Message whose content is a RemoteControlHangupMessage, because the
     * handlers cast it without checking.
     */
    private static final int SM_CMD_HANGUP = 204;
    /**
     * Handled only in ConnectingState; msg.obj is a Message carrying a RemoteControlCofigMessage
     * with the media address and id.
     */
    private static final int SM_CMD_CONFIG = 301;
    /**
     * Handled only in ConnectingState, where it cancels the timeout and moves to ConnectedState.
     */
    private static final int SM_CMD_CONNECTED = 303;
    /**
     * Handled in the connecting and connected states, each of which ends the session with
     * DESKTOP_CONNECT_FAILED.
     */
    private static final int SM_CMD_DESKTOP_ERROR = 305;
    /**
     * Posted with no payload from the onError of the send callbacks, so the failed send is handled
     * later, in whatever state is current when the message arrives.
     */
    private static final int SM_CMD_NETWORK_ERROR = 401;
    /**
     * Posted by setupTimerTask with the task id in msg.obj; the handlers ignore that payload and
     * always cancel the task keyed by the local user id.
     */
    private static final int SM_CMD_TIMEOUT = 402;

    /**
     * Created lazily by getInstance. The static listener wrapper checks it before posting to the
     * UI thread.
     */
    private static RongRemoteControlManager sInstance;
    /**
     * The mutable session being tracked. It is null while idle, because IdleState.enter clears it,
     * and it must be set before IncomingState or OutgoingState is entered, since their enter
     * methods write its start time.
     */
    private RemoteControlSessionImp remoteControlSessionImp;
    private Context context;
    /**
     * Static, so it survives across sessions. It is already wrapped to post onto the main thread.
     */
    private static IRongReceivedRemoteControlListener receivedRemoteControlListener;
    /**
     * Set only by setRemoteControlListener, always to a main-thread wrapper. It stays null until
     * that call, and getRemoteControlListener covers that case.
     */
    private IRongRemoteControlListener remoteControlListener;
    /**
     * Bound to the main looper, so every callback queued through runOnUiThread runs on the UI
     * thread.
     */
    private Handler uiHandler;
    /**
     * Replaced with a new Timer on every entry to IdleState, because resetTimer cancels the old
     * one.
     */
    private Timer timer;
    /**
     * Maps a task id to its pending TimerTask so that cancelTimerTask can find it; all callers use
     * the local user id as the key.
     */
    private Map<String, TimerTask> timerTasks;

    /**
     * Reports the outcome of one signalling send. onSuccess receives the sender id of the message
     * that was sent.
     */
    private interface SignalCallback {
        void onSuccess(String userId);

        void onError();
    }

    /**
     * Created in the enter method of the incoming and outgoing states, and destroyed and nulled by
     * stopEngine on each path that ends a session.
     */
    private IRongRemoteControlEngine remoteControlEngine;

    /**
     * IDLE
     * Other states are added as children of this state.
     */
    private State mIdleState = new IdleState();

    /**
     * Incoming
     * Remote control invitation received
     */
    private State mIncomingState = new IncomingState();

    /**
     * Outgoing
     * <p>
     * Request sent, waiting for the remote side
     */
    private State mOutgoingState = new OutgoingState();

    /**
     * Connecting
     * <p>
     * Connect between A <-> B
     */
    private State mConnectingState = new ConnectingState();

    /**
     * Connected
     * <p>
     * Connect between A <-> B
     */
    private State mConnectedState = new ConnectedState();

    /**
     * Private, so the only way to get an instance is getInstance; TAG is used as the machine's
     * name.
     */
    private RongRemoteControlManager(String name) {
        super(name);
    }

    /**
     * Creates the instance on first use with no locking, then returns the same object on every
     * later call.
     */
    public static RongRemoteControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new RongRemoteControlManager(TAG);
        }

        return sInstance;
    }

    /**
     * Must be called once before any event is sent: it creates the timer, the task map and the UI
     * handler, then builds and starts the machine. The application context is kept instead of the
     * caller's context.
     */
    void init(final Context context) {
        timer = new Timer();
        timerTasks = new HashMap<>();
        this.context = context.getApplicationContext();
        uiHandler = new Handler(Looper.getMainLooper());
        // The parent state must be added before its children are added under it; each of the four
        // working states is a direct child of the idle state.
        addState(mIdleState);
        addState(mIncomingState, mIdleState);
        addState(mOutgoingState, mIdleState);
        addState(mConnectingState, mIdleState);
        addState(mConnectedState, mIdleState);
        // The machine starts idle, so the session stays null until a call is made or an invite
        // arrives.
        setInitialState(mIdleState);
        start();
    }

    static void setReceivedRemoteControlListener(final IRongReceivedRemoteControlListener listener) {
        // Null clears the listener, so an invite then reaches no one.
        receivedRemoteControlListener = listener == null ? null : new IRongReceivedRemoteControlListener() {
            @Override
            public void onReceivedRemoteControl(final RongRemoteControlSession callSession) {
                // The wrapper uses the singleton's UI handler, so a callback fired before
                // getInstance has run is dropped.
                if (sInstance == null) {
                    return;
                }

                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceivedRemoteControl(callSession);
                    }
                });
            }
        };
    }

    /**
     * Always installs a non-null wrapper, even when the argument is null. Each method posts to the
     * main thread and checks the captured listener there, so a null argument turns every callback
     * into a no-op.
     */
    void setRemoteControlListener(final IRongRemoteControlListener remoteControlListener) {
        this.remoteControlListener = new IRongRemoteControlListener() {
            @Override
            public void onRemoteControlOutgoing(final RongRemoteControlSession session) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs on the UI thread, when the posted runnable executes,
                        // and not when the event is raised.
                        if (remoteControlListener != null) {
                            remoteControlListener.onRemoteControlOutgoing(session);
                        }
                    }
                });
            }

            @Override
            public void onRemoteControlledRinging(final String userId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteControlListener != null) {
                            remoteControlListener.onRemoteControlledRinging(userId);
                        }
                    }
                });
            }

            @Override
            public void onRemoteControlAccept(final RongRemoteControlSession session) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteControlListener != null) {
                            remoteControlListener.onRemoteControlAccept(session);
                        }
                    }
                });
            }

            @Override
            public void onRemoteControlDisconnected(final RongRemoteControlSession session, final RongRemoteControlCommon.DisconnectedReason reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteControlListener != null) {
                            remoteControlListener.onRemoteControlDisconnected(session, reason);
                        }
                    }
                });
            }

            @Override
            public void onError(final RongRemoteControlCommon.ErrorCode errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteControlListener != null) {
                            remoteControlListener.onError(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onRemoteControlConnected(final RongRemoteControlSession session) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteControlListener != null) {
                            remoteControlListener.onRemoteControlConnected(session);
                        }
                    }
                });

            }
        };
    }

    /**
     * Lets the state handlers call listener methods without a null check. Before
     * setRemoteControlListener has ever run, a dynamic proxy is returned that silently absorbs
     * every call.
     */
    private IRongRemoteControlListener getRemoteControlListener() {
        if (remoteControlListener == null) {
            // 未设置监听时返回一个空实现
            return (IRongRemoteControlListener) Proxy.newProxyInstance(
                    IRongRemoteControlListener.class.getClassLoader(),
                    new Class[]{IRongRemoteControlListener.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                            // Every listener method called in this class returns void, so a null
                            // return from the proxy is enough.
                            return null;
                        }
                    });
        }

        return remoteControlListener;
    }

    /**
     * Posting makes callbacks asynchronous: a handler's listener call runs after its transitionTo
     * has been requested, so the session snapshot is taken beforehand as an argument.
     */
    private void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * Turns the reason a peer put in its hangup into the local view of that same event. For
     * example, a peer that sends REJECT is reported here as REMOTE_REJECT. The reason must not be
     * null, because equals is called on it.
     */
    private RongRemoteControlCommon.DisconnectedReason transferRemoteReason(RongRemoteControlCommon.DisconnectedReason disconnectedReason) {
        if (disconnectedReason.equals(RongRemoteControlCommon.DisconnectedReason.CANCEL)) {
            return RongRemoteControlCommon.DisconnectedReason.REMOTE_CANCEL;
        } else if (disconnectedReason.equals(RongRemoteControlCommon.DisconnectedReason.REJECT)) {
            return RongRemoteControlCommon.DisconnectedReason.REMOTE_REJECT;
        } else if (disconnectedReason.equals(RongRemoteControlCommon.DisconnectedReason.HANGUP)) {
            return RongRemoteControlCommon.DisconnectedReason.REMOTE_HANGUP;
        } else if (disconnectedReason.equals(RongRemoteControlCommon.DisconnectedReason.BUSY_LINE)) {
            return RongRemoteControlCommon.DisconnectedReason.REMOTE_BUSY_LINE;
        } else if (disconnectedReason.equals(RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE)) {
            return RongRemoteControlCommon.DisconnectedReason.REMOTE_NO_RESPONSE;
        } else {
            // Any reason outside the five mapped ones, including reasons that already start with
            // REMOTE_, is reported as NETWORK_ERROR.
            return RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR;
        }
    }

    /**
     * Builds the callee-side session: the inviter and target are the invite's sender, this user is
     * both self and controller, and the session keeps the invite's session id so that every reply
     * matches it.
     */
    private void initSessionFromInvite(Message message) {
        RemoteControlInviteMessage inviteMessage = (RemoteControlInviteMessage) message.getContent();
        remoteControlSessionImp = new RemoteControlSessionImp();
        remoteControlSessionImp.setSessionId(inviteMessage.getSessionId());
        remoteControlSessionImp.setTargetId(message.getSenderUserId());
        remoteControlSessionImp.setControlId(getMyUserId());
        remoteControlSessionImp.setSelfUserId(getMyUserId());
        remoteControlSessionImp.setInviterUserId(message.getSenderUserId());
        remoteControlSessionImp.setControlAction(RongRemoteControlCommon.ControlAction.ACTION_INCOMING_CONTROL);
        remoteControlSessionImp.setControlType(RongRemoteControlCommon.ControlType.INVITE_CONTROL);
    }

    /**
     * Like the other send helpers, this reads the session id from remoteControlSessionImp at call
     * time, so a session must exist. The callback may be null, in which case the result is
     * ignored.
     */
    private void sendRequestMessage(String targetId, final SignalCallback callback) {
        RemoteControlRequestMessage requestMessage = new RemoteControlRequestMessage();
        requestMessage.setSessionId(remoteControlSessionImp.getSessionId());
        final Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, requestMessage);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    // Passes on the sender id of the message that was sent, which is the local
                    // user, not the target.
                    callback.onSuccess(message.getSenderUserId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Sent by the callee as soon as an invite opens a session; a failure posts
     * SM_CMD_NETWORK_ERROR.
     */
    private void sendRingingMessage(String targetId, final SignalCallback callback) {
        RemoteControlRingingMessage ringingMessage = new RemoteControlRingingMessage();
        ringingMessage.setSessionId(remoteControlSessionImp.getSessionId());
        final Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, ringingMessage);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getSenderUserId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Sent by the callee when the local user accepts; the caller handles it as
     * SM_CMD_REMOTE_ACCEPT.
     */
    private void sendAcceptMessage(String targetId, final SignalCallback callback) {
        RemoteControlAcceptMessage acceptMessage = new RemoteControlAcceptMessage();
        acceptMessage.setSessionId(remoteControlSessionImp.getSessionId());
        final Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, acceptMessage);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getSenderUserId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Carries both the current session id and a reason. The same helper answers BUSY_LINE to third
     * parties, so those replies also carry the current session's id.
     */
    private void sendHangupMessage(String targetId, RongRemoteControlCommon.DisconnectedReason reason, final SignalCallback callback) {
        RemoteControlHangupMessage hangupMessage = new RemoteControlHangupMessage();
        hangupMessage.setSessionId(remoteControlSessionImp.getSessionId());
        hangupMessage.setHangupReason(reason);
        final Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, hangupMessage);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(message.getSenderUserId());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Prefers the id of the connected IM user. When that is null or empty, it falls back to the
     * "userId" key in default shared preferences, and returns an empty string if neither is set.
     */
    private String getMyUserId() {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            userId = preferences.getString("userId", "");
        }
        return userId;
    }

    /**
     * Schedules a one-shot task that, after taskDuration ms, posts a message with what set to the
     * event code and obj set to the task id onto the state machine's own handler, so the timeout
     * is handled on the machine's thread.
     */
    private void setupTimerTask(final String taskId, final int event, int taskDuration) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                android.os.Message timeMessage = android.os.Message.obtain();
                timeMessage.what = event;
                timeMessage.obj = taskId;
                getHandler().sendMessage(timeMessage);
            }
        };
        // put replaces any entry with the same id in the map; the replaced task is not cancelled
        // by this method.
        timerTasks.put(taskId, timerTask);
        timer.schedule(timerTask, taskDuration);
    }

    /**
     * Does nothing when the map is empty or holds no task for this id, so calling it twice or
     * after resetTimer is harmless.
     */
    private void cancelTimerTask(String taskId) {
        if (timerTasks.size() > 0) {
            TimerTask timerTask = timerTasks.get(taskId);
            if (timerTask != null) {
                timerTask.cancel();
                timerTasks.remove(taskId);
            }
        }
    }

    /**
     * Drops every pending task at once. A cancelled java.util.Timer cannot schedule again, which
     * is why a new one is created right after.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timerTasks.clear();
        }

        timer = new Timer();
    }

    /**
     * The callee side after an invite. The session and the timeout were set up in IdleState before
     * this state was entered.
     */
    private class IncomingState extends State {
        @Override
        public void enter() {
            RLog.i(TAG, "[" + getName() + "] enter");
            // The engine is created here, before the user accepts, so every exit from this state
            // must call stopEngine.
            startEngine();
            remoteControlSessionImp.setStartTime(System.currentTimeMillis());
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            RLog.i(TAG, "[" + getName() + "] processMessage : " + msg.what);
            switch (msg.what) {
                // Accepting does not cancel the timeout: the same one-minute task keeps running
                // into ConnectingState until the desktop connects.
                case SM_CMD_ACCEPT:
                    // 自己点击接收
                    String userId = (String) msg.obj;
                    sendAcceptMessage(userId, new SignalCallback() {
                        @Override
                        public void onSuccess(String userId) {
                        }

                        @Override
                        public void onError() {
                            getHandler().sendEmptyMessage(SM_CMD_NETWORK_ERROR);
                        }
                    });
                    // The listener is told right away and the state changes at once. It does not
                    // wait for the send result; a failed send arrives later as
                    // SM_CMD_NETWORK_ERROR in the connecting state.
                    getRemoteControlListener().onRemoteControlAccept(getRemoteControlSession());
                    transitionTo(mConnectingState);
                    break;

                // A local reject sends REJECT to the inviter, which that side maps to
                // REMOTE_REJECT, and reports REJECT locally.
                case SM_CMD_HANGUP_SELF:
                    // 本端拒绝
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.REJECT, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.REJECT);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_RINGING:
                    String targetId = (String) msg.obj;
                    getRemoteControlListener().onRemoteControlledRinging(targetId);
                    break;

                // A hangup sent from this same account means another device of the user has
                // already handled the invite, so this device gives up with
                // OTHER_DEVICE_HAD_ACCEPTED whatever reason the hangup carried.
                case SM_CMD_HANGUP:
                    Message hangUpMessage = (Message) msg.obj;
                    if (hangUpMessage.getSenderUserId().equals(getMyUserId())) {
                        // 同账户其它设备已处理该请求
                        cancelTimerTask(getMyUserId());
                        stopEngine();
                        getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.OTHER_DEVICE_HAD_ACCEPTED);
                        transitionTo(mIdleState);
                    } else {
                        // 收到对方挂电话消息
                        RemoteControlHangupMessage hangupMessage = (RemoteControlHangupMessage) hangUpMessage.getContent();
                        RongRemoteControlCommon.DisconnectedReason disconnectedReason = hangupMessage.getHangupReason();
                        disconnectedReason = transferRemoteReason(disconnectedReason);
                        cancelTimerTask(getMyUserId());
                        stopEngine();
                        getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), disconnectedReason);
                        transitionTo(mIdleState);
                    }
                    break;

                // The inviter of the current session gets no reply; any other user gets BUSY_LINE,
                // and the state does not change.
                case SM_CMD_INVITE:
                    Message invite = (Message) msg.obj;
                    // 其他人的邀请回复忙线
                    if (!invite.getSenderUserId().equals(remoteControlSessionImp.getTargetId())) {
                        sendHangupMessage(invite.getSenderUserId(), RongRemoteControlCommon.DisconnectedReason.BUSY_LINE, null);
                    }
                    break;

                // An accept sent from this same account means another device took the invite; an
                // accept from any other sender is ignored here.
                case SM_CMD_REMOTE_ACCEPT:
                    Message message = (Message) msg.obj;
                    // 同账户其它设备接收或拒绝请求
                    if (message.getSenderUserId().equals(getMyUserId())) {
                        cancelTimerTask(getMyUserId());
                        stopEngine();
                        getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.OTHER_DEVICE_HAD_ACCEPTED);
                        transitionTo(mIdleState);
                    }
                    break;

                // Unlike the other exits from this state, this one records an end time before the
                // listener is notified.
                case SM_CMD_TIMEOUT:
                    // 超时未接听，则主动hang up
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    remoteControlSessionImp.setEndTime(System.currentTimeMillis());
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE);
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE, null);
                    transitionTo(mIdleState);
                    break;

                // Reached when the ringing or accept send fails; nothing is sent to the peer,
                // since signalling just failed.
                case SM_CMD_NETWORK_ERROR:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR);
                    transitionTo(mIdleState);
                    break;
            }

            return true;
        }
    }

    /**
     * The caller side after the request was sent. The session came from the SM_CMD_MAKE_CALL
     * payload, and the timeout is already armed.
     */
    private class OutgoingState extends State {
        @Override
        public void enter() {
            RLog.i(TAG, "[" + getName() + "] enter");
            startEngine();
            remoteControlSessionImp.setStartTime(System.currentTimeMillis());
            // The snapshot passed to the listener already has the start time set on the line
            // above.
            getRemoteControlListener().onRemoteControlOutgoing(getRemoteControlSession());
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            RLog.i(TAG, "[" + getName() + "] processMessage : " + msg.what);
            switch (msg.what) {
                // The sender is not checked here, and the timeout keeps running into
                // ConnectingState.
                case SM_CMD_REMOTE_ACCEPT:
                    getRemoteControlListener().onRemoteControlAccept(getRemoteControlSession());
                    transitionTo(mConnectingState);
                    break;

                case SM_CMD_RINGING:
                    String targetId = (String) msg.obj;
                    getRemoteControlListener().onRemoteControlledRinging(targetId);
                    break;

                case SM_CMD_HANGUP:
                    // 收到对方挂电话消息
                    Message hangUpMessage = (Message) msg.obj;
                    RemoteControlHangupMessage hangupMessage = (RemoteControlHangupMessage) hangUpMessage.getContent();
                    RongRemoteControlCommon.DisconnectedReason disconnectedReason = hangupMessage.getHangupReason();
                    disconnectedReason = transferRemoteReason(disconnectedReason);
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), disconnectedReason);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_INVITE:
                    Message message = (Message) msg.obj;
                    // 其他人的邀请回复忙线
                    if (!message.getSenderUserId().equals(remoteControlSessionImp.getTargetId())) {
                        sendHangupMessage(message.getSenderUserId(), RongRemoteControlCommon.DisconnectedReason.BUSY_LINE, null);
                    }
                    break;

                // No accept arrived within the minute, so the same reason, REMOTE_NO_RESPONSE, is
                // both sent to the peer and reported locally.
                case SM_CMD_TIMEOUT:
                    // 超时，未收到对方的accept请求，则主动hang up
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.REMOTE_NO_RESPONSE, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.REMOTE_NO_RESPONSE);
                    transitionTo(mIdleState);
                    break;

                // A local cancel before the peer answered; both sides get CANCEL, which the peer
                // maps to REMOTE_CANCEL.
                case SM_CMD_HANGUP_SELF:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.CANCEL, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.CANCEL);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_NETWORK_ERROR:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR);
                    transitionTo(mIdleState);
                    break;
            }

            return true;
        }
    }

    /**
     * Both sides wait here for the media config and then for the engine to connect; the timeout
     * armed at session start is still running.
     */
    private class ConnectingState extends State {
        @Override
        public void enter() {
            RLog.i(TAG, "[" + getName() + "] enter");
            // Unlike the other states, enter does not start the engine; the engine started on
            // entry to the incoming or outgoing state is reused, and getEngine creates one if it
            // is missing.
            super.enter();
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            RLog.i(TAG, "[" + getName() + "] processMessage : " + msg.what);
            switch (msg.what) {
                // Only a config sent by the current target counts. A config with a null sender or
                // from another user is dropped without a reply.
                case SM_CMD_CONFIG:
                    Message message = (Message) msg.obj;
                    // 只处理当前会话对端发来的配置
                    if (message.getSenderUserId() == null || !message.getSenderUserId().equals(remoteControlSessionImp.getTargetId())) {
                        break;
                    }
                    RemoteControlCofigMessage remoteControlCofigMessage = (RemoteControlCofigMessage) message.getContent();
                    // A config missing either the media address or the media id cannot be used to
                    // connect, so the session ends with REMOTE_NETWORK_ERROR on both sides.
                    if (TextUtils.isEmpty(remoteControlCofigMessage.getMediaAddress()) || TextUtils.isEmpty(remoteControlCofigMessage.getMediaId())) {
                        cancelTimerTask(getMyUserId());
                        stopEngine();
                        sendHangupMessage(message.getSenderUserId(), RongRemoteControlCommon.DisconnectedReason.REMOTE_NETWORK_ERROR, null);
                        getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.REMOTE_NETWORK_ERROR);
                        transitionTo(mIdleState);
                    } else {
                        RemoteDesktopInfo desktopInfo = new RemoteDesktopInfo();
                        desktopInfo.setMediaAddress(remoteControlCofigMessage.getMediaAddress());
                        desktopInfo.setMediaSessionId(remoteControlCofigMessage.getMediaId());
                        remoteControlSessionImp.setMediaAddress(remoteControlCofigMessage.getMediaAddress());
                        remoteControlSessionImp.setMediaSessionId(remoteControlCofigMessage.getMediaId());
                        remoteControlSessionImp.setPlatform(remoteControlCofigMessage.getPlatform());
                        // The media details are saved on the session first, so later snapshots
                        // expose them; the result of the connect comes back as SM_CMD_CONNECTED or
                        // SM_CMD_DESKTOP_ERROR.
                        getEngine().connect(desktopInfo);
                    }
                    break;

                // This is the only place the timeout is cancelled without the session ending;
                // after it, ConnectedState runs with no timer.
                case SM_CMD_CONNECTED:
                    cancelTimerTask(getMyUserId());
                    getRemoteControlListener().onRemoteControlConnected(getRemoteControlSession());
                    transitionTo(mConnectedState);
                    break;

                case SM_CMD_HANGUP:
                    // 收到对方挂电话消息
                    Message hangUpMessage = (Message) msg.obj;
                    RemoteControlHangupMessage hangupMessage = (RemoteControlHangupMessage) hangUpMessage.getContent();
                    RongRemoteControlCommon.DisconnectedReason disconnectedReason = hangupMessage.getHangupReason();
                    disconnectedReason = transferRemoteReason(disconnectedReason);
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), disconnectedReason);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_INVITE:
                    Message invite = (Message) msg.obj;
                    // 其他人的邀请回复忙线
                    if (!invite.getSenderUserId().equals(remoteControlSessionImp.getTargetId())) {
                        sendHangupMessage(invite.getSenderUserId(), RongRemoteControlCommon.DisconnectedReason.BUSY_LINE, null);
                    }
                    break;

                case SM_CMD_TIMEOUT:
                    // 超时，则主动hang up
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE);
                    transitionTo(mIdleState);
                    break;

                // The listener is notified here before the hangup is sent, which is the reverse of
                // the order used in OutgoingState.
                case SM_CMD_HANGUP_SELF:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.CANCEL);
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.CANCEL, null);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_NETWORK_ERROR:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR);
                    transitionTo(mIdleState);
                    break;

                // The engine could not reach the remote desktop; the peer is told
                // DESKTOP_CONNECT_FAILED before the session ends locally.
                case SM_CMD_DESKTOP_ERROR:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.DESKTOP_CONNECT_FAILED, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.DESKTOP_CONNECT_FAILED);
                    transitionTo(mIdleState);
                    break;
            }

            return true;
        }
    }

    /**
     * The live session. Its active time marks when the desktop connection came up, separate from
     * the start time set on entry to the incoming or outgoing state.
     */
    private class ConnectedState extends State {
        @Override
        public void enter() {
            RLog.i(TAG, "[" + getName() + "] enter");
            remoteControlSessionImp.setActiveTime(System.currentTimeMillis());
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            RLog.i(TAG, "[" + getName() + "] processMessage : " + msg.what);
            switch (msg.what) {
                case SM_CMD_HANGUP:
                    // 收到对方挂电话消息
                    Message hangUpMessage = (Message) msg.obj;
                    RemoteControlHangupMessage hangupMessage = (RemoteControlHangupMessage) hangUpMessage.getContent();
                    // A hangup carrying a different session id leaves this session running.
                    if (hangupMessage.getSessionId().equals(remoteControlSessionImp.getSessionId())) {
                        cancelTimerTask(getMyUserId());
                        stopEngine();
                        RongRemoteControlCommon.DisconnectedReason disconnectedReason = hangupMessage.getHangupReason();
                        disconnectedReason = transferRemoteReason(disconnectedReason);
                        remoteControlSessionImp.setEndTime(System.currentTimeMillis());
                        getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), disconnectedReason);
                        transitionTo(mIdleState);
                    }
                    break;

                case SM_CMD_INVITE:
                    Message message = (Message) msg.obj;
                    // 其他人的邀请回复忙线
                    if (!message.getSenderUserId().equals(remoteControlSessionImp.getTargetId())) {
                        sendHangupMessage(message.getSenderUserId(), RongRemoteControlCommon.DisconnectedReason.BUSY_LINE, null);
                    }
                    break;

                // The peer is told HANGUP, which it maps to REMOTE_HANGUP. The engine is stopped
                // only after the listener has been notified, and the timer was already cancelled
                // by SM_CMD_CONNECTED.
                case SM_CMD_HANGUP_SELF:
                    // 本端主动HangUp
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.HANGUP, null);
                    remoteControlSessionImp.setEndTime(System.currentTimeMillis());
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.HANGUP);
                    stopEngine();
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_TIMEOUT:
                    // 超时，则主动hang up
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_NETWORK_ERROR:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.NETWORK_ERROR);
                    transitionTo(mIdleState);
                    break;

                case SM_CMD_DESKTOP_ERROR:
                    cancelTimerTask(getMyUserId());
                    stopEngine();
                    sendHangupMessage(remoteControlSessionImp.getTargetId(), RongRemoteControlCommon.DisconnectedReason.DESKTOP_CONNECT_FAILED, null);
                    getRemoteControlListener().onRemoteControlDisconnected(getRemoteControlSession(), RongRemoteControlCommon.DisconnectedReason.DESKTOP_CONNECT_FAILED);
                    transitionTo(mIdleState);
                    break;
            }

            return true;
        }
    }

    /**
     * The resting state and the parent of all the others. Entering it wipes the session and all
     * timers, so every exit path leaves nothing behind.
     */
    private class IdleState extends State {
        @Override
        public void enter() {
            RLog.i(TAG, "[" + getName() + "] enter");
            // Callbacks already queued hold their own session snapshots, so clearing the session
            // here does not affect them.
            remoteControlSessionImp = null;
            resetTimer();
        }

        @Override
        public boolean processMessage(android.os.Message msg) {
            RLog.i(TAG, "[" + getName() + "] processMessage : " + msg.what);
            switch (msg.what) {
                // msg.obj must be a RemoteControlSessionImp that the caller has already filled
                // with at least the target id and the session id, because the request is sent from
                // it right away.
                case SM_CMD_MAKE_CALL:
                    // The timeout is armed before the request is sent, so a request that never
                    // gets an answer still ends after one minute with REMOTE_NO_RESPONSE.
                    setupTimerTask(getMyUserId(), SM_CMD_TIMEOUT, REMOTE_CONTROL_TIMEOUT_INTERVAL);
                    remoteControlSessionImp = (RemoteControlSessionImp) msg.obj;
                    remoteControlSessionImp.setInviterUserId(getMyUserId());
                    sendRequestMessage(remoteControlSessionImp.getTargetId(), new SignalCallback() {
                        @Override
                        public void onSuccess(String userId) {
                        }

                        @Override
                        public void onError() {
                            getHandler().sendEmptyMessage(SM_CMD_NETWORK_ERROR);
                        }
                    });
                    transitionTo(mOutgoingState);
                    break;

                case SM_CMD_INVITE:
                    Message message = (Message) msg.obj;
                    // An invite sent from this same account, such as one made on another of the
                    // user's devices, opens no session here.
                    if (message.getSenderUserId().equals(getMyUserId())) {
                        transitionTo(mIdleState);
                    } else {
                        // The callee side arms the same one-minute timeout and builds the session
                        // before ringing, because sendRingingMessage reads the session id.
                        setupTimerTask(getMyUserId(), SM_CMD_TIMEOUT, REMOTE_CONTROL_TIMEOUT_INTERVAL);
                        initSessionFromInvite(message);
                        sendRingingMessage(remoteControlSessionImp.getTargetId(), new SignalCallback() {
                            @Override
                            public void onSuccess(String userId) {
                            }

                            @Override
                            public void onError() {
                                getHandler().sendEmptyMessage(SM_CMD_NETWORK_ERROR);
                            }
                        });
                        // The received-invite callback is fired after the transition is requested,
                        // with a snapshot of the session just built, so the app can show the
                        // invite.
                        transitionTo(mIncomingState);
                        if (receivedRemoteControlListener != null) {
                            receivedRemoteControlListener.onReceivedRemoteControl(getRemoteControlSession());
                        }
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Returns a new copy of the current session's fields, or null while idle, so callers and UI
     * callbacks never hold the mutable session object.
     */
    public RongRemoteControlSession getRemoteControlSession() {
        if (remoteControlSessionImp == null) {
            return null;
        }

        RongRemoteControlSession remoteControlSession = new RongRemoteControlSession();
        remoteControlSession.setSessionId(remoteControlSessionImp.getSessionId());
        remoteControlSession.setTargetId(remoteControlSessionImp.getTargetId());
        remoteControlSession.setControlId(remoteControlSessionImp.getControlId());
        remoteControlSession.setSelfUserId(remoteControlSessionImp.getSelfUserId());
        remoteControlSession.setInviterUserId(remoteControlSessionImp.getInviterUserId());
        remoteControlSession.setActiveTime(remoteControlSessionImp.getActiveTime());
        remoteControlSession.setEndTime(remoteControlSessionImp.getEndTime());
        remoteControlSession.setStartTime(remoteControlSessionImp.getStartTime());
        remoteControlSession.setMediaAddress(remoteControlSessionImp.getMediaAddress());
        remoteControlSession.setMediaSessionId(remoteControlSessionImp.getMediaSessionId());
        remoteControlSession.setControlAction(remoteControlSessionImp.getControlAction());
        remoteControlSession.setPlatform(remoteControlSessionImp.getPlatform());
        remoteControlSession.setControlType(remoteControlSessionImp.getControlType());

        return remoteControlSession;
    }

    /**
     * Creates the engine only when none exists, so calling it again during a session returns the
     * same instance. Its listener is handed this machine's handler.
     */
    private IRongRemoteControlEngine startEngine() {
        if (remoteControlEngine == null) {
            OrayRemoteDesktopListener remoteDesktopListener = new OrayRemoteDesktopListener(getHandler());
            remoteControlEngine = new OrayEngine(remoteDesktopListener);
        }

        return remoteControlEngine;
    }

    /**
     * Used where the engine must already exist, as in a config-driven connect; it falls back to
     * creating one.
     */
    private IRongRemoteControlEngine getEngine() {
        return remoteControlEngine != null ? remoteControlEngine : startEngine();
    }

    /**
     * Destroying and nulling the engine makes the next startEngine build a new one, so no engine
     * carries over from one session to the next.
     */
    private void stopEngine() {
        if (remoteControlEngine != null) {
            remoteControlEngine.destroy();
            remoteControlEngine = null;
        }
    }
}
