/*
 * Pairs an action with its undo. Do runs internalDo only if it has not already run, and UnDo runs
 * internalUnDo only after a Do, so repeated calls are ignored.
 */
package com.miui.gallery.util;

public abstract class SymmetryAction {
    private boolean mCalledDo = false;

    protected abstract void internalDo();

    protected abstract void internalUnDo();

    public void Do() {
        if (!mCalledDo) {
            mCalledDo = true;
            internalDo();
        }
    }

    public void UnDo() {
        if (mCalledDo) {
            mCalledDo = false;
            internalUnDo();
        }
    }
}
