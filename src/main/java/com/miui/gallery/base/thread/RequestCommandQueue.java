package com.miui.gallery.base.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands waiting to run, taken highest priority first. A command that can merge with a
 * waiting one is not queued twice; the listener hears of each command that comes in or leaves.
 */
public class RequestCommandQueue {

    public interface OnItemChangedListener {
        void onAddItem(Command command);

        void onRemoveItem(Command command);
    }

    private final List<Command> mCommands = new ArrayList<>();
    private final OnItemChangedListener mListener;

    public RequestCommandQueue(OnItemChangedListener listener) {
        mListener = listener;
    }

    /** False when a waiting command already stands for this one. */
    public synchronized boolean add(Command command) {
        for (Command waiting : mCommands) {
            if (waiting.canMergeWith(command)) {
                return false;
            }
        }
        mCommands.add(command);
        if (mListener != null) {
            mListener.onAddItem(command);
        }
        return true;
    }

    /** The waiting command of the highest priority that is due at now and still needs to run; null when none. */
    public synchronized Command poll(long now) {
        Command next = null;
        for (Command command : mCommands) {
            if (command.getDelay(now) <= 0 && (next == null || command.getPriority() > next.getPriority())) {
                next = command;
            }
        }
        if (next != null) {
            remove(next);
            if (!next.needProcess()) {
                return poll(now);
            }
        }
        return next;
    }

    public synchronized boolean remove(Command command) {
        boolean removed = mCommands.remove(command);
        if (removed && mListener != null) {
            mListener.onRemoveItem(command);
        }
        return removed;
    }

    public synchronized int size() {
        return mCommands.size();
    }
}
