/*
 * Maps Runnables to integer message codes so that a Message whose what equals a code runs that
 * Runnable on this handler's thread. register hands out the lowest code not marked in the BitSet,
 * so freed codes are reused, and handleMessage ignores codes with no Runnable.
 */
package com.miui.gallery.editor.photo.editors.base;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.BitSet;

public class EventHandler extends Handler {
    private SparseArray<Runnable> mCallbacks = new SparseArray<>();
    private BitSet mBitSet = new BitSet();

    public int register(Runnable reference) {
        int msg = mBitSet.nextClearBit(0);
        mCallbacks.put(msg, reference);
        mBitSet.set(msg);
        return msg;
    }

    public void unregister(int msg) {
        mCallbacks.setValueAt(msg, null);
        mBitSet.clear(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        final Runnable callback = mCallbacks.get(msg.what);
        if (callback != null) {
            callback.run();
        }
    }
}
