/*
 * Keeps one instance of each data model, made on first request with the app context and held for
 * the life of the process, keyed by the model name's string.
 */
package com.miui.gallery.model.datalayer.config;

import com.miui.gallery.GalleryApp;

import java.util.HashMap;
import java.util.Map;

/** Hands out one instance of each data model of {@link ModelConfig.ModelNames}, made on first use. */
public final class ModelManager {
    private static final ModelManager sInstance = new ModelManager();

    private final Map<String, Object> mModels = new HashMap<>();

    private ModelManager() {
    }

    public static ModelManager getInstance() {
        return sInstance;
    }

    /**
     * The unchecked cast holds because each name's factory produces exactly that name's type T.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getModel(ModelConfig.ModelName<T> name) {
        Object model = mModels.get(name.getName());
        if (model == null) {
            model = name.create(GalleryApp.sGetAndroidContext());
            mModels.put(name.getName(), model);
        }
        return (T) model;
    }
}
