package io.rong.wrapper;

/**
 * Shared enums with numeric codes. Each setValue is a lookup, not a setter: it returns the
 * constant with that code, or null for an unknown code.
 */
public class RongRemoteControlCommon {

    public static enum ControlAction {
        ACTION_OUTGOING_CONTROL(1, "ACTION_OUTGOING_CONTROL"),
        ACTION_INCOMING_CONTROL(2, "ACTION_INCOMING_CONTROL");

        int value;
        String msg;

        ControlAction(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return msg;
        }

        public static ControlAction setValue(int value) {
            for (ControlAction s : ControlAction.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    public static enum ControlType {
        /**
         * ControlType codes start at 0, while ControlAction codes start at 1.
         */
        REQUEST_CONTROL(0, "REQUEST_CONTROL"),
        INVITE_CONTROL(1, "INVITE_CONTROL");

        int value;
        String msg;

        ControlType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return msg;
        }

        public static ControlType setValue(int value) {
            for (ControlType s : ControlType.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }

    public static enum Platform {
        WINDOWS(0, "WINDOWS"),
        MAC(1, "MAC"),
        LINUX(2, "LINUX");

        int value;
        String msg;

        Platform(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return msg;
        }

        public static Platform setValue(int value) {
            for (Platform s : Platform.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
    }


    /**
     * Local reasons use 1xx and their remote mirrors use 2xx, offset by 100 (CANCEL 100,
     * REMOTE_CANCEL 200). 300 marks a failed desktop connection.
     */
    public enum DisconnectedReason {
        /**
         * The local user cancelled call before he accepted the call.
         */
        CANCEL(100),
        /**
         * The local user rejected the call because he doesn't want to answer it yet.
         */
        REJECT(101),
        /**
         * The local user ended the call.
         */
        HANGUP(102),
        /**
         * The local user is occupied by call.
         */
        BUSY_LINE(103),
        /**
         * The local user doesn't answer the ringing.
         */
        NO_RESPONSE(104),
        /**
         * The local user doesn't support certain engine.
         */
        ENGINE_UNSUPPORTED(105),
        /**
         * Network error happens on the local user. e.g. network self-adaption failure.
         */
        NETWORK_ERROR(106),

        /**
         * The end-notice item provider ignores taps on notices with this reason.
         */
        OTHER_DEVICE_HAD_ACCEPTED(107),

        /**
         * The remote user cancelled call before he accepted the call.
         */
        REMOTE_CANCEL(200),
        /**
         * The remote user rejected the call because he doesn't want to answer it yet.
         */
        REMOTE_REJECT(201),
        /**
         * The remote user ended the call.
         */
        REMOTE_HANGUP(202),
        /**
         * The remote user is occupied by call.
         */
        REMOTE_BUSY_LINE(203),
        /**
         * The remote user doesn't answer the ringing.
         */
        REMOTE_NO_RESPONSE(204),
        /**
         * The remote user doesn't support certain engine.
         */
        REMOTE_ENGINE_UNSUPPORTED(205),
        /**
         * Network error happens on the remote user. e.g. network self-adaption failure.
         */
        REMOTE_NETWORK_ERROR(206),

        DESKTOP_CONNECT_FAILED(300);

        /**
         * The constructor always overwrites this initial 0.
         */
        private int value = 0;

        DisconnectedReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes give null, so callers must check before use.
         */
        public static DisconnectedReason setValue(int value) {
            for (DisconnectedReason s : DisconnectedReason.values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }
    }

    public enum ErrorCode {
        /**
         * The system occurs an error.
         */
        SIGNAL_ERROR(1);

        private int value = 0;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ErrorCode setValue(int value) {
            for (ErrorCode s : ErrorCode.values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return null;
        }

    }
}
