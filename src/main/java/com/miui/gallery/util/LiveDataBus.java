/*
 * Keeps a process-wide map from string keys to shared MutableLiveData channels, reached through
 * the singleton the holder class creates. Callers fetch or lazily create a channel with with, then
 * post to it and observe it. clear drops a channel, so the next with for that key builds a fresh
 * one. Each observe call registers normally, then uses reflection on LiveData internals to copy
 * the data's current version into the new observer's wrapper, so an observer added after a value
 * was set is not handed that old value.
 */
package com.miui.gallery.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class LiveDataBus {
    public final Map<String, NewMutableLiveData<Object>> bus;

    public static LiveDataBus get() {
        return SingletonHolder.DATA_BUS;
    }

    public static class SingletonHolder {
        public static final LiveDataBus DATA_BUS = new LiveDataBus();
    }

    public LiveDataBus() {
        bus = new HashMap<>();
    }

    /**
     * The class argument only fixes T for the unchecked cast, so every caller of one key gets the
     * same instance whatever type it passes.
     */
    public <T> NewMutableLiveData<T> with(String key, Class<T> type) {
        if (!bus.containsKey(key)) {
            bus.put(key, new NewMutableLiveData<>());
        }
        return (NewMutableLiveData<T>) bus.get(key);
    }

    public NewMutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    /**
     * A missing key is only logged; nothing is thrown.
     */
    public void clear(String key) {
        if (!bus.containsKey(key)) {
            DefaultLogger.e("LiveDataBus", "this key does not exist");
            return;
        }
        bus.remove(key);
    }

    public static class NewMutableLiveData<T> extends MutableLiveData<T> {
        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            super.observe(owner, observer);
            try {
                // If the reflection fails, the stack trace is printed and the observer stays
                // registered, so it then receives the current value as plain LiveData would.
                hook(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void hook(@NonNull Observer<? super T> observer) throws Exception {
            //get wrapper's version
            Class<LiveData> classLiveData = LiveData.class;
            Field fieldObservers = classLiveData.getDeclaredField("mObservers");
            fieldObservers.setAccessible(true);
            Object objectObservers = fieldObservers.get(this);
            Class<?> classObservers = objectObservers.getClass();
            Method methodGet = classObservers.getDeclaredMethod("get", Object.class);
            methodGet.setAccessible(true);
            // mObservers maps each observer to its wrapper; get returns the map entry, whose value
            // is the wrapper, and mLastVersion sits on the wrapper's superclass.
            Object objectWrapperEntry = methodGet.invoke(objectObservers, observer);
            Object objectWrapper = ((Map.Entry<?, ?>) objectWrapperEntry).getValue();
            Class<?> classObserverWrapper = objectWrapper.getClass().getSuperclass();
            Field fieldLastVersion = classObserverWrapper.getDeclaredField("mLastVersion");
            fieldLastVersion.setAccessible(true);
            //get livedata's version
            Field fieldVersion = classLiveData.getDeclaredField("mVersion");
            fieldVersion.setAccessible(true);
            // Dispatch skips a wrapper whose last version is not below this version, so making
            // them equal holds back the value already stored.
            Object objectVersion = fieldVersion.get(this);
            // set wrapper's version
            fieldLastVersion.set(objectWrapper, objectVersion);
        }
    }
}
