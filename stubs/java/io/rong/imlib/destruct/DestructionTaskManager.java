// Stand-in for the chat SDK's DestructionTaskManager: the countdown of burn-after-reading messages; at zero the message is deleted.
package io.rong.imlib.destruct;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import stubstore.MessageStore;

public class DestructionTaskManager {

    public interface OnOverTimeChangeListener {
        /** Seconds left, once a second. */
        void onOverTimeChanged(int messageId, long leftTime);

        /** The message burnt (it is deleted from the store). */
        void onMessageDestruct(int messageId);
    }

    /** The end is kept on the elapsed-time clock, which keeps running steadily (and follows a test's looper clock). */
    private static final class Task {
        final int messageId;
        final long endElapsed;
        final Map<String, OnOverTimeChangeListener> listeners = new HashMap<>();

        Task(int messageId, long endElapsed) {
            this.messageId = messageId;
            this.endElapsed = endElapsed;
        }
    }

    private static final DestructionTaskManager INSTANCE = new DestructionTaskManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Task> tasks = new HashMap<>();
    private boolean ticking;

    private DestructionTaskManager() {
    }

    public static DestructionTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts (or joins) the countdown of a read burn-after-reading message: readTime +
     * destructTime seconds. The listener is kept under the tag.
     */
    public void addTask(Message message, OnOverTimeChangeListener listener, String tag) {
        if (message == null || message.getContent() == null || !message.getContent().isDestruct()) {
            return;
        }
        long readTime = message.getReadTime() > 0 ? message.getReadTime()
                : System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        Task task = tasks.get(message.getMessageId());
        if (task == null) {
            long serverNow = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
            long leftMs = readTime + message.getContent().getDestructTime() * 1000L - serverNow;
            task = new Task(message.getMessageId(), SystemClock.elapsedRealtime() + leftMs);
            tasks.put(message.getMessageId(), task);
        }
        if (listener != null) {
            task.listeners.put(tag, listener);
            listener.onOverTimeChanged(task.messageId, secondsLeft(task));
        }
        if (!ticking) {
            ticking = true;
            handler.postDelayed(this::tick, 1000);
        }
    }

    /** Forgets every countdown: the messages that they burn are gone with the store (MessageStore.reset). */
    public void clear() {
        tasks.clear();
        handler.removeCallbacksAndMessages(null);
        ticking = false;
    }

    /** Seconds left of a message's countdown, or -1 when it has none. */
    public long getLeftTime(int messageId) {
        Task task = tasks.get(messageId);
        return task == null ? -1 : secondsLeft(task);
    }

    /** Drops the listeners kept under the tag; the countdowns go on. */
    public void removeListeners(String tag) {
        for (Task task : tasks.values()) {
            task.listeners.remove(tag);
        }
    }

    private long secondsLeft(Task task) {
        return Math.max(0, (task.endElapsed - SystemClock.elapsedRealtime() + 999) / 1000);
    }

    private void tick() {
        List<Task> burnt = new ArrayList<>();
        for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
            Task task = it.next();
            long left = secondsLeft(task);
            for (OnOverTimeChangeListener l : new ArrayList<>(task.listeners.values())) {
                l.onOverTimeChanged(task.messageId, left);
            }
            if (left <= 0) {
                burnt.add(task);
                it.remove();
            }
        }
        for (Task task : burnt) {
            MessageStore.get().delete(new int[]{task.messageId});
            for (OnOverTimeChangeListener l : new ArrayList<>(task.listeners.values())) {
                l.onMessageDestruct(task.messageId);
            }
        }
        if (tasks.isEmpty()) {
            ticking = false;
        } else {
            handler.postDelayed(this::tick, 1000);
        }
    }
}
