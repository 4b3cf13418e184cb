// Stand-in for the enterprise library's ITask: a module that TaskManager starts with the app context and stops at logout.
package cn.rongcloud.rce.lib;

import android.content.Context;

public abstract class ITask {

    /** Why the library asks for a new login. */
    public enum ReLoginType {
        KICKED_OFFLINE_BY_OTHER_CLIENT,
        TOKEN_INCORRECT
    }

    protected void onInit(Context context, TaskDispatcher dispatcher) {
    }

    /** Called by TaskManager when the current user logs out. */
    protected void onLogout() {
    }
}
