/*
 * Routes gallery foreground events to callbacks chosen by the caller. A nested Builder gathers
 * observed modules, one listener per data action, a content-change listener, custom listeners
 * keyed by event class, a lifecycle owner and an optional Handler, and build() moves those
 * references into a new observer. dispatchEvent picks a listener from the event's action, and
 * dispatchModuleContentChangeEvent calls the content-change listener. Both post to the Handler
 * when one exists and otherwise call straight through on the caller's thread. The module set,
 * lifecycle owner and custom map are only held here and handed out through getters.
 */
package com.miui.gallery.bus.observer.foreground;

import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.event.foreground.GalleryForegroundEvent;
import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GalleryForegroundEventObserver {
    /**
     * Every listener may be null; each dispatch branch checks its own listener first and does
     * nothing when it is missing.
     */
    public ModuleContentChangeListener mModuleContentChangeListener;
    public ForegroundEventListener mCreateActionListener;
    public ForegroundEventListener mDeleteActionListener;
    public ForegroundEventListener mUpdateActionListener;
    public ForegroundEventListener mRecoveryActionListener;
    public ForegroundEventListener mPurgeActionListener;

    /**
     * Filled from Builder.withModule; dispatchEvent does not read it, so the event's module is
     * passed on as is. Null when the observer comes from the constructor alone.
     */
    public Set<IGalleryEventContract.Module> mObserveModuleSet;

    /**
     * Replaced in build() by the builder's map, so this empty map only remains for observers
     * created directly.
     */
    public Map<Class<? extends BaseCustomForegroundEvent>, CustomEventListener> mCustomForegroundEventMap = new HashMap<>();
    public LifecycleOwner mLifecycleOwner;
    /**
     * Null means callbacks run synchronously on the dispatching thread; otherwise each is posted
     * and runs later on this handler's thread, after the dispatch method has returned.
     */
    public final Handler mHandler;

    /**
     * Sets only the handler; listeners, lifecycle owner and module set stay null unless build()
     * assigns them.
     */
    public GalleryForegroundEventObserver(Handler handler) {
        mHandler = handler;
    }

    /**
     * Setters return this for chaining; each single-listener setter overwrites an earlier value,
     * while modules and custom listeners accumulate.
     */
    public static class Builder {
        public ModuleContentChangeListener bModuleContentChangeListener;
        public ForegroundEventListener bCreateActionListener;
        public ForegroundEventListener bDeleteActionListener;
        public ForegroundEventListener bUpdateActionListener;
        public ForegroundEventListener bRecoveryActionListener;
        public ForegroundEventListener bPurgeActionListener;

        public final Set<IGalleryEventContract.Module> bObserveModuleSet = new HashSet<>();
        public final Map<Class<? extends BaseCustomForegroundEvent>, CustomEventListener> bCustomForegroundEventMap = new HashMap<>();

        public LifecycleOwner bLifecycleOwner;

        public Handler bHandler = null;

        public Builder onHandler(Handler handler) {
            this.bHandler = handler;
            return this;
        }

        public Builder attachLifecycleOwner(LifecycleOwner lifecycleOwner) {
            this.bLifecycleOwner = lifecycleOwner;
            return this;
        }

        /**
         * Adding the same module twice keeps one entry, since the HashSet ignores duplicates.
         */
        public Builder withModule(IGalleryEventContract.Module module) {
            bObserveModuleSet.add(module);
            return this;
        }

        public Builder onModuleCreate(ForegroundEventListener listener) {
            this.bCreateActionListener = listener;
            return this;
        }

        public Builder onModuleDelete(ForegroundEventListener listener) {
            this.bDeleteActionListener = listener;
            return this;
        }

        public Builder onModuleUpdate(ForegroundEventListener listener) {
            this.bUpdateActionListener = listener;
            return this;
        }

        public Builder onModuleContentChanged(ModuleContentChangeListener listener) {
            this.bModuleContentChangeListener = listener;
            return this;
        }

        /**
         * The type parameter ties the listener to the class it is stored under; registering the
         * same class again replaces the earlier listener.
         */
        public <T extends BaseCustomForegroundEvent> Builder onCustomEvent(Class<T> eventClass, CustomEventListener<T> listener) {
            this.bCustomForegroundEventMap.put(eventClass, listener);
            return this;
        }

        public GalleryForegroundEventObserver build() {
            GalleryForegroundEventObserver observer = new GalleryForegroundEventObserver(bHandler);
            observer.mCreateActionListener = bCreateActionListener;
            observer.mDeleteActionListener = bDeleteActionListener;
            observer.mRecoveryActionListener = bRecoveryActionListener;
            observer.mPurgeActionListener = bPurgeActionListener;
            observer.mUpdateActionListener = bUpdateActionListener;

            // The observer receives this builder's own set and map instances, not copies, so later
            // withModule or onCustomEvent calls on the same builder also change observers already
            // built.
            observer.mObserveModuleSet = bObserveModuleSet;
            observer.mCustomForegroundEventMap = bCustomForegroundEventMap;
            observer.mModuleContentChangeListener = bModuleContentChangeListener;
            observer.mLifecycleOwner = bLifecycleOwner;
            return observer;
        }
    }

    /**
     * Dispatches a foreground data change event of a {@link IGalleryEventContract.Module Gallery Module}
     * to the listener attached for its action, on the handler if one is set.
     *
     * @param event the foreground event
     */
    public final void dispatchEvent(GalleryForegroundEvent event) {
        // Switching on a null action throws NullPointerException, so the event and its action must
        // be non-null. Example: a DELETE event with id "42" and type 1 reaches
        // mDeleteActionListener.onModuleEvent(module, "42", 1); an action without a case here is
        // dropped.
        switch (event.getAction()) {
            case INSERT: {
                // create
                if (null != mCreateActionListener) {
                    if (null != mHandler) {
                        // The lambda captures the event and reads the listener field when it runs,
                        // not when it is posted.
                        mHandler.post(() ->
                                mCreateActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType()));
                    } else {
                        mCreateActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType());
                    }
                }
                // Each case breaks so one event reaches only the listener for its own action.
                break;
            }
            case DELETE: {
                // delete
                if (null != mDeleteActionListener) {
                    if (null != mHandler) {
                        mHandler.post(() ->
                                mDeleteActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType()));
                    } else {
                        mDeleteActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType());
                    }
                }
                break;
            }
            case UPDATE: {
                // update
                if (null != mUpdateActionListener) {
                    if (null != mHandler) {
                        mHandler.post(() ->
                                mUpdateActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType()));
                    } else {
                        mUpdateActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType());
                    }
                }
                break;
            }
            case RECOVERY: {
                // recovery
                if (null != mRecoveryActionListener) {
                    if (null != mHandler) {
                        mHandler.post(() ->
                                mRecoveryActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType()));
                    } else {
                        mRecoveryActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType());
                    }
                }
                break;
            }
            case PURGE: {
                // purge
                if (null != mPurgeActionListener) {
                    if (null != mHandler) {
                        mHandler.post(() ->
                                mPurgeActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType()));
                    } else {
                        mPurgeActionListener.onModuleEvent(event.getModule(), event.getId(), event.getType());
                    }
                }
                break;
            }
        }
    }

    /**
     * Same handler rule as dispatchEvent: posted when a handler exists, else called inline;
     * nothing happens when no content-change listener was registered.
     */
    public void dispatchModuleContentChangeEvent(IGalleryEventContract.Module module) {
        if (null != mModuleContentChangeListener) {
            if (null != mHandler) {
                mHandler.post(() -> mModuleContentChangeListener.onModuleContentChange(module));
            } else {
                mModuleContentChangeListener.onModuleContentChange(module);
            }
        }
    }

    public Set<IGalleryEventContract.Module> getObservedModuleSet() {
        return mObserveModuleSet;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /**
     * Returns the live map; its raw CustomEventListener values match their key class only through
     * onCustomEvent's signature.
     */
    public Map<Class<? extends BaseCustomForegroundEvent>, CustomEventListener> getCustomEventListenerMap() {
        return mCustomForegroundEventMap;
    }

    public interface ModuleContentChangeListener {
        /**
         * Gallery module content change callback.
         *
         * @param module {@link IGalleryEventContract.Module Gallery Module}
         */
        void onModuleContentChange(IGalleryEventContract.Module module);
    }

    /**
     * Shared shape for the create, delete, update, recovery and purge listeners; id and type come
     * straight from the event's getters.
     */
    public interface ForegroundEventListener {
        /**
         * Gallery foreground module's event dispatch callback.
         *
         * @param module {@link IGalleryEventContract.Module Gallery Module}
         * @param id     data id
         * @param type   monitor type
         */
        void onModuleEvent(IGalleryEventContract.Module module, String id, int type);
    }

    /**
     * The type parameter lets onCustomEvent check at compile time that a listener accepts the
     * class it is registered under.
     */
    public interface CustomEventListener<T extends BaseCustomForegroundEvent> {
        /**
         * custom foreground event develop convenient processing tool.
         * @param event subclass of {@link BaseCustomForegroundEvent}
         */
        void onCustomForegroundEvent(T event);
    }
}
