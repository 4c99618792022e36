package cn.sybedor.android.utils;

/**
 * A pooled object that goes back to its pool when the user is done with it.
 */
public interface IObtainable {
    void recycle();
}
