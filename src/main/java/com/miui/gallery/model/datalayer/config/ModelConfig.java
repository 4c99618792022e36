package com.miui.gallery.model.datalayer.config;

import android.content.Context;

import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.datalayer.repository.AbstractCloudRepository;
import com.miui.gallery.model.datalayer.repository.photo.CloudModelImpl;
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl;

/**
 * The data models that {@link ModelManager} hands out, each under a name that carries the model's type, so that
 * {@code ModelManager.getInstance().getModel(ModelNames.ALBUM_REPOSITORY)} is an {@link AbstractAlbumRepository}.
 */
public final class ModelConfig {
    private ModelConfig() {
    }

    /** A model's name, with the factory that makes it on first use. */
    public static final class ModelName<T> {
        private final String mName;
        private final Factory<T> mFactory;

        ModelName(String name, Factory<T> factory) {
            mName = name;
            mFactory = factory;
        }

        public String getName() {
            return mName;
        }

        T create(Context context) {
            return mFactory.create(context);
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    interface Factory<T> {
        T create(Context context);
    }

    public static final class ModelNames {
        private ModelNames() {
        }

        /** The albums of the main provider: the album table with counts and covers, and the virtual albums. */
        public static final ModelName<AbstractAlbumRepository> ALBUM_REPOSITORY =
                new ModelName<>("album_repository", CommonAlbumModelImpl::new);

        /** The media of the main provider, grouped by their media types (the "more" list's media groups). */
        public static final ModelName<AbstractCloudRepository> CLOUD_REPOSITORY =
                new ModelName<>("cloud_repository", CloudModelImpl::new);
    }
}
