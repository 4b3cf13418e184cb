// Stand-in for the chat SDK's hierarchical state-machine State: enter/exit hooks and a message handler.
package io.rong.imlib.stateMachine;

/**
 * One state of a {@link StateMachine}. processMessage returns true when the message is handled;
 * false passes it on to the parent state.
 */
public class State {

    protected State() {
    }

    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(android.os.Message msg) {
        return false;
    }

    public String getName() {
        String name = getClass().getName();
        int last = name.lastIndexOf('$');
        if (last < 0) {
            last = name.lastIndexOf('.');
        }
        return name.substring(last + 1);
    }
}
