/*
 * Installs a bundled sticker package in the background and exposes its categories. install starts
 * an AsyncTask, and its doInstall checks whether the extracted index file exists; if it does not,
 * doInstall copies stickers.zip from the assets into the cache directory and unpacks it under the
 * files directory. It then reads package.json and parses it into StickerCategory and StickerItem
 * objects held in mItems. On failure the index file is deleted so the next install extracts again,
 * and the temporary zip is removed either way. onPostExecute runs on the main thread, sets
 * mInstalled only on success and reports the result through notifyInstallResult.
 */
package com.miui.gallery.editor.photo.editors.sticker;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.miui.gallery.editor.photo.core.SDKProvider;
import com.miui.gallery.editor.photo.utils.IoUtils;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.MediaFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerSDK extends SDKProvider {
    private static final String TAG = "StickerSDK";
    /**
     * Filled by loadData on the background thread and handed out as-is by getStickerCategory, so
     * it is complete only once the install result has been reported.
     */
    private ArrayList<StickerCategory> mItems = new ArrayList<>();
    private boolean mInstalled = false;

    private static final String FILE_STICKER_FOLDER = "photo_editor/stickers/";
    private static final String FILE_STICKER_INDEX_FILE = FILE_STICKER_FOLDER + "package.json";
    /**
     * Resolves to filesDir/photo_editor/stickers/package.json; its presence alone is taken to mean
     * the package is already unpacked.
     */
    private File mIndexFile;

    public StickerSDK(Context context) {
        super(context);
        mIndexFile = new File(getContext().getFilesDir(), FILE_STICKER_INDEX_FILE);
    }

    @Override
    public void install() {
        // The thread pool executor lets this install run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        new InstallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean doInstall() {
        File zipFile = null;
        try {
            // Only existence is checked, not content; a damaged index is caught later when parsing
            // fails, and is then deleted.
            if(!verify()) {
                zipFile = new File(getContext().getCacheDir(),"stickers.zip");
                releaseZip(zipFile);
                unzipData(zipFile);
            }

            long start = System.currentTimeMillis();
            String indexString = loadPackageInfo();
            JSONObject rootObj = new JSONObject(indexString);
            loadData(rootObj);
            Log.d(TAG,"load package info costs %dms", System.currentTimeMillis() - start);
        } catch (InitializeException e) {
            Log.w(TAG,e);
            // Removing the index makes the next install extract the zip again instead of
            // re-reading the same unusable file.
            deleteIndexFile();
            return false;
        } catch (JSONException e) {
            Log.w(TAG,e);
            deleteIndexFile();
            return false;
        } finally {
            // zipFile is only assigned when extraction ran, so no cleanup happens when the package
            // was already present.
            if(zipFile != null && zipFile.exists() && !zipFile.delete()) {
                Log.w(TAG, "delete zip file failed");
            }
        }

        return true;
    }

    private void deleteIndexFile() {
        if(!mIndexFile.exists()) {
            Log.d(TAG,"index file not found");
        } else if(!mIndexFile.delete()) {
            Log.d(TAG, "delete index file failed");
        }
    }

    private boolean verify() {
        boolean result = mIndexFile.exists();
        Log.d(TAG,"find index file: %s", result);
        return result;
    }

    private void releaseZip(File dst) throws InitializeException {
        InputStream input;
        try {
            input = getContext().getAssets().open("stickers.zip");
        } catch (IOException e) {
            throw new InitializeException("missing assets file",e);
        }
        OutputStream os = null;

        try {
            try {
                os = new FileOutputStream(dst);
            } catch (FileNotFoundException e) {
                throw new InitializeException("release assets's zip file failed", e);
            }
            // Copies in 4096-byte chunks until read returns -1 at the end of the asset stream.
            byte buf[] = new byte[4096];
            int len;
            while ((len = input.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            throw new InitializeException("release failed during release zip file", e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Log.w(TAG,e);
            }
            if(os != null) {
                try {
                    os.close();
                }catch (Exception e) {
                    Log.w(TAG,e);
                }
            }
        }
    }

    private void unzipData(File src) throws InitializeException {
        long start = System.currentTimeMillis();

        if(!src.exists()) {
            throw new InitializeException("resource missing");
        }
        File dst = new File(getContext().getFilesDir(), FILE_STICKER_FOLDER);
        // Clears any earlier extraction before unpacking the fresh copy.
        if(dst.exists()) {
            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.NORMAL, dst);
        }
        // If the delete did not remove the folder, extraction still goes ahead into it with only a
        // warning; mkdirs is called only when the folder is gone.
        if(dst.exists()) {
            Log.w(TAG, "delete folder failed");
        } else {
            if(!dst.mkdirs()) {
                throw new InitializeException("create folder stickers/ failed");
            }
        }
        try {
            IoUtils.unzip(src, dst);
        } catch (IOException e) {
            throw new InitializeException("copy directory failed", e);
        }

        Log.d(TAG, "unzip files finish, costs %dms", System.currentTimeMillis() - start);
    }

    private String loadPackageInfo() throws InitializeException {
        FileReader fr = null;
        StringBuilder builder = new StringBuilder();

        try {
            // Reads the whole index into memory in 1024-char chunks; FileReader uses the platform
            // default charset.
            fr = new FileReader(mIndexFile);
            char buf[] = new char[1024];
            int len;
            while((len = fr.read(buf)) != -1) {
                builder.append(buf, 0, len);
            }

            String cfg = builder.toString();
            Log.d(TAG,"load pkg info finished");
            return cfg;
        } catch (FileNotFoundException e) {
            throw new InitializeException("index file is not found");
        }catch (IOException e) {
            throw new InitializeException("read index file failed", e);
        } finally {
            if(fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Log.w(TAG,e);
                }
            }
        }
    }

    private void loadData(JSONObject root) throws InitializeException {
        // Cleared first so a repeated install does not duplicate categories; if parsing throws
        // partway, mItems keeps the categories added before the failure.
        mItems.clear();
        try {
            JSONArray categories = root.getJSONArray("categories");
            for(int i = 0; i < categories.length(); i++) {
                JSONObject cateObj = categories.getJSONObject(i);
                String name = cateObj.getString("name");
                int id = cateObj.getInt("id");
                JSONArray items = cateObj.getJSONArray("items");
                List<StickerItem> itemList = new ArrayList<>();
                for(int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    int cid = item.getInt("id");

                    String main = item.getString("main");
                    // Relative paths are resolved against the index's folder and must exist. For
                    // example, "a/b.png" becomes filesDir/photo_editor/stickers/a/b.png. A value
                    // with a scheme, such as an http URL, is not relative and is kept unchanged.
                    if(Uri.parse(main).isRelative()) {
                        File mainFile = new File(mIndexFile.getParentFile(), main);
                        if(!mainFile.exists()) {
                            throw new InitializeException(String.format("main url is not found %s",main));
                        }
                        main = mainFile.getPath();
                    }
                    String tiny = item.getString("tiny");
                    // Same resolution and existence check as for main, applied to the small
                    // preview path.
                    if(Uri.parse(tiny).isRelative()) {
                        File tinyFile = new File(mIndexFile.getParentFile(), tiny);
                        if(!tinyFile.exists()) {
                            throw new InitializeException(String.format("tiny url is not found %s",tiny));
                        }
                        tiny = tinyFile.getPath();
                    }
                    StickerItem sticker = new StickerItem(cid, tiny, main);
                    itemList.add(sticker);
                }


                StickerCategory category = new StickerCategory(name, id, itemList);
                mItems.add(category);
            }

        } catch (JSONException e) {
            // Any missing key or value of the wrong type ends up here, so doInstall treats it like
            // other setup failures and deletes the index.
            throw new InitializeException("package info missing", e);
        }
    }

    @Override
    public boolean isInstalled() {
        return mInstalled;
    }

    public List<StickerCategory> getStickerCategory() {
        return mItems;
    }

    private class InstallTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return doInstall();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // doInstall returns a primitive boolean, so aBoolean is never null when unboxed here.
            if(aBoolean) {
                mInstalled = true;
            }
            // Reports 0 on success and 1 on failure.
            notifyInstallResult(aBoolean ? 0 : 1);
        }
    }

    /**
     * A checked exception that carries the failure reason from each install step up to doInstall,
     * which logs it and returns false.
     */
    private static class InitializeException extends Exception { //will not be caught from outside

        InitializeException(String message) {
            super(message);
        }

        InitializeException(String message, Throwable t) {
            super(message,t);
        }
    }
}
