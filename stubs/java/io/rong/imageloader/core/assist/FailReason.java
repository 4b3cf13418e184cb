// Stand-in for the chat SDK's FailReason: why a picture could not be loaded.
package io.rong.imageloader.core.assist;

public class FailReason {
    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public static FailReason from(com.nostra13.universalimageloader.core.assist.FailReason r) {
        if (r == null) {
            return new FailReason(FailType.UNKNOWN, null);
        }
        return new FailReason(FailType.valueOf(r.getType().name()), r.getCause());
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }

    public enum FailType {
        IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
    }
}
