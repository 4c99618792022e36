package com.miui.gallery.cloud.thread;

import com.miui.gallery.base.thread.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The pending commands of a download executor (written from DownloadCommandQueue, its caller), one command per key.
 * Commands sit in priority levels (a command's priority, clamped to the levels; the higher level is polled first),
 * each level in its order of arrival. The queue holds at most maxSize commands: a command put at the end that does
 * not fit is not taken; one put at the front pushes the last ones out. A key already pending is not added again;
 * put at the front it moves to the front. The listener hears of each command added and each one pushed out.
 * Not thread-safe: the caller locks.
 */
public class CommandQueue<T extends Command> {
    private final List<LinkedHashMap<String, T>> mLevels = new ArrayList<>();
    private final int mMaxSize;

    public CommandQueue(int priorityLevels, int maxSize) {
        for (int i = 0; i < Math.max(1, priorityLevels); i++) {
            mLevels.add(new LinkedHashMap<>());
        }
        mMaxSize = maxSize;
    }

    private LinkedHashMap<String, T> levelOf(T command) {
        int level = Math.max(0, Math.min(mLevels.size() - 1, command.getPriority()));
        return mLevels.get(level);
    }

    public int size() {
        int size = 0;
        for (LinkedHashMap<String, T> level : mLevels) {
            size += level.size();
        }
        return size;
    }

    /** Adds the commands at the end of their level as room allows; returns how many were added. */
    public int putAtLast(List<T> commands, long now, OnQueueChangedListener<T> listener) {
        int added = 0;
        for (T command : commands) {
            if (get(command.getKey()) != null || size() >= mMaxSize) {
                continue;
            }
            levelOf(command).put(command.getKey(), command);
            added++;
            if (listener != null) {
                listener.onAdd(command);
            }
        }
        return added;
    }

    /**
     * Puts the commands at the front of their level, in the given order; a pending key moves to the front, the
     * commands beyond maxSize leave from the back. Returns how many new commands were added.
     */
    public int putAtFrist(List<T> commands, long now, OnQueueChangedListener<T> listener) {
        int added = 0;
        for (int i = commands.size() - 1; i >= 0; i--) {
            T command = commands.get(i);
            T pending = remove(command.getKey());
            LinkedHashMap<String, T> level = levelOf(command);
            LinkedHashMap<String, T> reordered = new LinkedHashMap<>();
            reordered.put(command.getKey(), pending != null ? pending : command);
            reordered.putAll(level);
            level.clear();
            level.putAll(reordered);
            if (pending == null) {
                added++;
                if (listener != null) {
                    listener.onAdd(command);
                }
            }
        }
        while (size() > mMaxSize) {
            T last = removeLast();
            if (listener != null) {
                listener.onRemove(last);
            }
        }
        return added;
    }

    private T removeLast() {
        for (int i = 0; i < mLevels.size(); i++) {
            LinkedHashMap<String, T> level = mLevels.get(i);
            if (!level.isEmpty()) {
                T last = null;
                for (T command : level.values()) {
                    last = command;
                }
                level.remove(last.getKey());
                return last;
            }
        }
        return null;
    }

    /** Moves up to max commands that are due (no delay left at now) into out, the higher level first. */
    public void poll(List<T> out, int max, long now) {
        for (int i = mLevels.size() - 1; i >= 0 && out.size() < max; i--) {
            Iterator<T> iterator = mLevels.get(i).values().iterator();
            while (iterator.hasNext() && out.size() < max) {
                T command = iterator.next();
                if (command.getDelay(now) <= 0) {
                    iterator.remove();
                    out.add(command);
                }
            }
        }
    }

    /** The least delay of the pending commands at now; 0 when none is pending. */
    public long getMinDelay(long now) {
        long min = Long.MAX_VALUE;
        for (LinkedHashMap<String, T> level : mLevels) {
            for (T command : level.values()) {
                min = Math.min(min, command.getDelay(now));
            }
        }
        return min == Long.MAX_VALUE ? 0 : Math.max(0, min);
    }

    public T get(String key) {
        for (LinkedHashMap<String, T> level : mLevels) {
            T command = level.get(key);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    public T remove(String key) {
        for (LinkedHashMap<String, T> level : mLevels) {
            T command = level.remove(key);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    /** The pending commands, the higher level first. */
    public Collection<T> values() {
        List<T> values = new ArrayList<>();
        for (int i = mLevels.size() - 1; i >= 0; i--) {
            values.addAll(mLevels.get(i).values());
        }
        return values;
    }

    public void clear() {
        for (LinkedHashMap<String, T> level : mLevels) {
            level.clear();
        }
    }

    public interface OnQueueChangedListener<T> {
        void onAdd(T item);

        void onRemove(T item);
    }
}
