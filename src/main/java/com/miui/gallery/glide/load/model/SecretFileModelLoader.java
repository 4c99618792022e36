/*
 * Registers, once per process, a loader for File models ahead of Glide's own file loaders. It
 * accepts only files that CloudUtils recognises as locally encrypted images and keys each load by
 * path and modification time. Its Fetcher decrypts the whole file into memory and hands Glide a
 * byte stream of the plain picture.
 */
package com.miui.gallery.glide.load.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.secret.SecretDecryptFileInputStreamWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide's way to an image of the private album that this device encrypted (its {@code .lsa} file, as the album
 * grid and the photo page load it): the plain picture, decrypted with the device's secret key as
 * {@link CloudUtils.SecretAlbumUtils#decryptFile} decrypts it. The fetcher answers as from memory, so the decrypted
 * picture goes into no disk cache.
 */
public class SecretFileModelLoader implements ModelLoader<File, InputStream> {
    /**
     * The field is volatile so the unlocked check in register sees a registration made under the
     * lock by another thread.
     */
    private static volatile boolean sRegistered;

    /** Adds the loader before Glide's file loaders, once. */
    public static void register(Context context) {
        if (sRegistered) {
            return;
        }
        // The flag is checked again inside the lock because another thread may have registered in
        // the meantime; without this the factory could be prepended twice.
        synchronized (SecretFileModelLoader.class) {
            if (!sRegistered) {
                Glide.get(context).getRegistry().prepend(File.class, InputStream.class, new Factory());
                sRegistered = true;
            }
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull File model, int width, int height, @NonNull Options options) {
        // Including lastModified means a rewritten file gets a new key, so an older decoded
        // picture of the same path is not reused.
        return new LoadData<>(new ObjectKey("secret:" + model.getPath() + ":" + model.lastModified()), new Fetcher(model));
    }

    @Override
    public boolean handles(@NonNull File model) {
        // Files this test rejects still reach Glide's ordinary File loaders, since prepend only
        // changes the order in which loaders are tried.
        return CloudUtils.SecretAlbumUtils.isLocalEncryptedImageByPath(model.getPath());
    }

    public static class Factory implements ModelLoaderFactory<File, InputStream> {
        @NonNull
        @Override
        public ModelLoader<File, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new SecretFileModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final File mFile;

        Fetcher(File file) {
            mFile = file;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            // try-with-resources closes the decrypting stream whether reading ends normally or
            // throws. The whole plain picture is buffered, so memory grows with the file's size.
            try (InputStream in = new SecretDecryptFileInputStreamWrapper.Builder(mFile.getPath())
                    .secretKey(CloudUtils.SecretAlbumUtils.getLocalSecretKey()).isVideo(false).build()) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    plain.write(buffer, 0, length);
                }
                // The in-memory stream holds no file handle, which is why cleanup has nothing to
                // free.
                callback.onDataReady(new ByteArrayInputStream(plain.toByteArray()));
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.MEMORY_CACHE;
        }
    }
}
