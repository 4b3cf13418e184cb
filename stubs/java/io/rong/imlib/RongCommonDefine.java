// Stand-in for the chat SDK's RongCommonDefine: the direction of a history query from a time stamp.
package io.rong.imlib;

public class RongCommonDefine {

    public enum GetMessageDirection {
        /** Messages sent before the time stamp (older). */
        FRONT,
        /** Messages sent after the time stamp (newer). */
        BEHIND
    }
}
