package miui.util;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;

/**
 * Stand-in for the vendor SDK's object pools: a pool keeps up to its size of released objects (softly, so memory
 * pressure may take them) and hands one back on acquire, else makes a new one through its manager.
 */
public class Pools {

    /** Makes the pool's objects. */
    public abstract static class Manager<T> {
        public abstract T createInstance();
    }

    public static class SoftReferencePool<T> {
        private final Manager<T> mManager;
        private final int mSize;
        private final ArrayDeque<SoftReference<T>> mFree = new ArrayDeque<>();

        SoftReferencePool(Manager<T> manager, int size) {
            mManager = manager;
            mSize = Math.max(size, 1);
        }

        public synchronized T acquire() {
            while (!mFree.isEmpty()) {
                T object = mFree.poll().get();
                if (object != null) {
                    return object;
                }
            }
            return mManager.createInstance();
        }

        public synchronized void release(T object) {
            if (object != null && mFree.size() < mSize) {
                mFree.push(new SoftReference<>(object));
            }
        }
    }

    public static <T> SoftReferencePool<T> createSoftReferencePool(Manager<T> manager, int size) {
        return new SoftReferencePool<>(manager, size);
    }
}
