// Stand-in for the chat SDK's hierarchical StateMachine: states with parents, run on its own handler thread.
package io.rong.imlib.stateMachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small hierarchical state machine. Messages are handled one at a time on the machine's own
 * thread: the current (deepest) state gets each message first, and a state that returns false
 * hands it to its parent. A transitionTo requested while handling takes effect after the
 * handler returns: the states from the current one up to (not including) the deepest common
 * ancestor are exited, then the states down to the destination are entered. A transition to a
 * state that is itself active (for example a parent) exits and re-enters it.
 */
public class StateMachine {

    private final String name;
    private final Map<State, State> parents = new HashMap<>();
    private State initialState;
    /** Active path, root first. */
    private final List<State> active = new ArrayList<>();
    private State destState;
    private HandlerThread thread;
    private SmHandler handler;

    protected StateMachine(String name) {
        this.name = name;
        thread = new HandlerThread(name);
        thread.start();
        handler = new SmHandler(thread.getLooper());
    }

    public void addState(State state) {
        addState(state, null);
    }

    public void addState(State state, State parent) {
        if (parent != null && !parents.containsKey(parent)) {
            addState(parent, null);
        }
        parents.put(state, parent);
    }

    public void setInitialState(State state) {
        initialState = state;
    }

    /** Enters the initial state and its ancestors, on the machine's thread. */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                active.clear();
                if (initialState == null) {
                    return;
                }
                List<State> path = pathTo(initialState);
                for (State s : path) {
                    active.add(s);
                    s.enter();
                }
            }
        });
    }

    public void transitionTo(State state) {
        destState = state;
    }

    public Handler getHandler() {
        return handler;
    }

    public void sendMessage(android.os.Message msg) {
        handler.sendMessage(msg);
    }

    /** Called when no state handles a message. */
    protected void unhandledMessage(android.os.Message msg) {
        Log.d(name, "unhandled message " + msg.what);
    }

    /** Path from the root down to state. */
    private List<State> pathTo(State state) {
        List<State> path = new ArrayList<>();
        State s = state;
        while (s != null) {
            path.add(0, s);
            s = parents.get(s);
        }
        return path;
    }

    private void dispatch(android.os.Message msg) {
        boolean handled = false;
        for (int i = active.size() - 1; i >= 0 && !handled; i--) {
            handled = active.get(i).processMessage(msg);
        }
        if (!handled) {
            unhandledMessage(msg);
        }
        performTransitions();
    }

    private void performTransitions() {
        while (destState != null) {
            State dest = destState;
            destState = null;
            List<State> destPath = pathTo(dest);
            // The deepest ancestor of dest (dest itself excluded) that is active stays.
            int common = -1;
            for (int i = destPath.size() - 2; i >= 0; i--) {
                int idx = active.indexOf(destPath.get(i));
                if (idx >= 0 && idx == i) {
                    common = i;
                    break;
                }
            }
            for (int i = active.size() - 1; i > common; i--) {
                active.remove(i).exit();
            }
            for (int i = common + 1; i < destPath.size(); i++) {
                State s = destPath.get(i);
                active.add(s);
                s.enter();
            }
        }
    }

    private class SmHandler extends Handler {
        SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            dispatch(msg);
        }
    }
}
