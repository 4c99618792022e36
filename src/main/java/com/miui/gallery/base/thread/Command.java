/*
 * Queued work item that reports its key, priority, mergeability, processing need and delay.
 */
package com.miui.gallery.base.thread;

public interface Command {
    String getKey();
    int getPriority();
    boolean canMergeWith(Command command);
    boolean needProcess();
    long getDelay(long now);
}
