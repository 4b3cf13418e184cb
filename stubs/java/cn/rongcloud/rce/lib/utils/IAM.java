// Stand-in for the enterprise library's IAM: whether the current user may see an executive's contact details.
package cn.rongcloud.rce.lib.utils;

import cn.rongcloud.rce.lib.FriendTask;
import stubstore.Store;

public class IAM {

    /** Contact details of an executive are shown only to their friends. */
    public static boolean granted(boolean isExecutive, boolean isFriend) {
        return !isExecutive || isFriend;
    }

    /** The same check for a person by id: oneself and friends always pass. */
    public static boolean granted(String staffId, boolean isExecutive) {
        if (!isExecutive) {
            return true;
        }
        String me = Store.get().currentUserId();
        return staffId != null && (staffId.equals(me) || FriendTask.getInstance().isFriend(staffId));
    }
}
