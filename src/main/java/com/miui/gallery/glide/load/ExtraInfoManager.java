/*
 * Attaches Glide Options to an arbitrary tag object, stored separately for each thread. Each
 * thread gets its own WeakHashMap from the ThreadLocal, so set, get and remove see only values
 * stored on the calling thread. An entry disappears once its tag is otherwise unreachable.
 */
package com.miui.gallery.glide.load;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import java.util.WeakHashMap;

public class ExtraInfoManager {
    public ThreadLocal<WeakHashMap<Object, Options>> mThreadLocalMap;

    public static class SingletonHolder {
        /**
         * Created the first time getInstance loads the holder class.
         */
        public static final ExtraInfoManager sInstance = new ExtraInfoManager();
    }

    public ExtraInfoManager() {
        this.mThreadLocalMap = ThreadLocal.withInitial(WeakHashMap::new);
    }

    public static ExtraInfoManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public <T> T get(Object tag, Option<T> option) {
        Options options = mThreadLocalMap.get().get(tag);
        return options != null ? options.get(option) : option.getDefaultValue();
    }

    public <T> Options set(Object tag, Option<T> option, T value) {
        Options options = mThreadLocalMap.get().get(tag);
        if (options == null) {
            options = new Options();
            mThreadLocalMap.get().put(tag, options);
        }
        return options.set(option, value);
    }

    public void remove(Object tag) {
        mThreadLocalMap.get().remove(tag);
    }
}
