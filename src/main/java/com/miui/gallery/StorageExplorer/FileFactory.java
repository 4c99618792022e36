/*
 * Puts local files and SMB shares behind one CommonFile interface, so callers list, inspect and
 * delete either the same way. createFile picks the implementation from the URL, and safeCreateFile
 * returns null instead of throwing on a malformed one. LocalFile forwards each call to
 * java.io.File. SmbFileWrapper reads attributes through jcifs, caches them, and turns an
 * SmbException into a printed stack trace plus a null or default result. isDirectoryHidden applies
 * only to local directories, hidden by a .nomedia file or by an album in the cache marked hidden.
 */
package com.miui.gallery.StorageExplorer;

import com.miui.gallery.data.AlbumCache;
import com.miui.gallery.data.DBAlbum;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

public class FileFactory {
    /**
     * list and listFiles return null when listing fails in either implementation. isDirty reports
     * whether the given timestamp should be treated as stale for this file.
     */
    public interface CommonFile{
        String[]  list();
        CommonFile[] listFiles(MediaFileFilter mediaFileFilter);
        CommonFile[] listFiles();
        long lastModified();
        String getPath();
        String getAbsolutePath();
        boolean isDirectory();
        boolean exists();
        long length();
        void delete();
        String getName();
        boolean isHidden();
        String getParent();
        boolean isDirty(long lastModified);
        boolean canWrite();
    }

    /**
     * Caches SMB attributes: the first getter runs init, and later getters make no network call.
     * They hold false or 0 while init fails.
     */
    private static class SmbFileWrapper implements CommonFile{
        private SmbFile mSmbFile;
        /**
         * Becomes true only after all five attributes below were read without an exception.
         */
        private boolean mHasInit = false;
        private boolean mIsDir;
        private boolean mIsHidden;
        private long mLength;
        private long mLastModified;
        private boolean mCanWrite;

        SmbFileWrapper(SmbFile smbFile) {
            mSmbFile = smbFile;
        }

        SmbFileWrapper(String url) throws MalformedURLException{
            mSmbFile = new SmbFile(url);
        }

        /**
         * Runs once on success. After an SmbException mHasInit stays false, so a later call
         * retries. The URL constructor does not run init; the first getter runs it, so building a
         * wrapper (createFile, on the UI thread too) makes no network call.
         */
        public  void init() {
            if (!mHasInit) {
                try {
                    mIsDir = mSmbFile.isDirectory();
                    mIsHidden = mSmbFile.isHidden();
                    mLength = mSmbFile.length();
                    mLastModified = mSmbFile.lastModified();
                    mCanWrite = mSmbFile.canWrite();
                    mHasInit = true;
                } catch (SmbException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getPath() {
            return mSmbFile.getPath();
        }

        @Override
        public String getParent() {
            return mSmbFile.getParent();
        }

        @Override
        public CommonFile[] listFiles() {
            CommonFile[] ret = null;
            try {
                SmbFile[] files = mSmbFile.listFiles();
                ret = convertToCommonFiles(files);
            } catch (SmbException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public CommonFile[] listFiles(final MediaFileFilter filter) {
            // jcifs calls this for each entry. Because the filter needs attribute bits, each
            // candidate is wrapped and initialized, costing its own attribute reads. An entry
            // whose URL cannot be built or whose host is unknown is rejected.
            SmbFilenameFilter sambaFilter = new SmbFilenameFilter() {
                @Override
                public boolean accept(SmbFile dir, String name) throws SmbException {
                    try {
                        SmbFile file = new SmbFile(dir, name);
                        SmbFileWrapper mySmbFile = new SmbFileWrapper(file);
                        mySmbFile.init();
                        return filter.accept(MediaFileFilter.getFileAttributes(mySmbFile));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            };

            // An SmbException while listing yields null, the same result as a failed local
            // listing.
            CommonFile[] files = null;
            try {
                SmbFile[] sambaFiles = mSmbFile.listFiles(sambaFilter);
                // Accepted entries get wrapped and initialized a second time here, separately from
                // the wrappers built inside the filter.
                files = convertToCommonFiles(sambaFiles);
            } catch (SmbException e) {
                e.printStackTrace();
            }
            return files;
        }

        /**
         * Each child is initialized at once, so listing a directory reads attributes for every
         * child through jcifs; null input stays null.
         */
        private CommonFile[] convertToCommonFiles(SmbFile[] files) {
            CommonFile[] ret = null;
            if (files != null) {
                int i = 0;
                ret = new FileFactory.SmbFileWrapper[files.length];
                for (SmbFile file : files) {
                    SmbFileWrapper mySmbFile = new SmbFileWrapper(file);
                    mySmbFile.init();
                    ret[i++] = mySmbFile;
                }
            }
            return ret;
        }

        @Override
        public String[] list() {
            String[] ret = null;
            try {
                ret = mSmbFile.list();
            } catch (SmbException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public String getAbsolutePath() {
            return getPath();
        }

        @Override
        public boolean exists() {
            // Always true and makes no network call, so it cannot tell whether an SMB file is
            // missing.
            return true;
        }

        @Override
        public long lastModified() {
            init();
            return mLastModified;
        }

        @Override
        public boolean isDirectory() {
            init();
            return mIsDir;
        }

        @Override
        public long length() {
            init();
            return mLength;
        }

        @Override
        public void delete() {
            SmbFileHelper.delete(mSmbFile);
        }

        @Override
        public boolean isHidden() {
            init();
            return mIsHidden;
        }

        @Override
        public String getName() {
            return mSmbFile.getName();
        }

        @Override
        public boolean isDirty(long lastModified) {
            // Always true, so an SMB file counts as changed whatever timestamp is passed.
            return true;
        }

        @Override
        public boolean canWrite() {
            init();
            return mCanWrite;
        }
    }

    private static class LocalFile implements CommonFile{
        private File mFile;

        LocalFile(File file) {
            mFile = file;
        }

        LocalFile(String path) {
            mFile = new File(path);
        }

        @Override
        public String getPath() {
            return mFile.getPath();
        }

        @Override
        public String getParent() {
            return mFile.getParent();
        }

        @Override
        public long lastModified() {
            return mFile.lastModified();
        }

        @Override
        public CommonFile[] listFiles() {
            return convertToCommonFiles(mFile.listFiles());
        }

        @Override
        public CommonFile[] listFiles(MediaFileFilter mediaFileFilter) {
            // The MediaFileFilter goes straight to File.listFiles, so it serves as a java.io
            // filter here as well as through accept(attributes).
            return convertToCommonFiles(mFile.listFiles(mediaFileFilter));
        }

        @Override
        public String[] list() {
            return mFile.list();
        }

        /**
         * Keeps null for a failed listing; otherwise wraps each File in the same order.
         */
        private CommonFile[] convertToCommonFiles(File[] files) {
            CommonFile[] ret = null;
            if (files != null) {
                int i = 0;
                ret = new LocalFile[files.length];
                for (File file : files) {
                    ret[i++] = new LocalFile(file);
                }
            }
            return ret;
        }

        @Override
        public String getAbsolutePath() {
            return mFile.getAbsolutePath();
        }

        @Override
        public boolean exists() {
            return mFile.exists();
        }
        @Override
        public boolean isDirectory() {
            return mFile.isDirectory();
        }

        @Override
        public long length() {
            return mFile.length();
        }

        @Override
        public void delete() {
            GalleryUtils.deleteFile(mFile);
        }

        @Override
        public String getName() {
            return mFile.getName();
        }

        @Override
        public boolean isHidden() {
            return mFile.isHidden();
        }

        @Override
        public boolean isDirty(long lastModified) {
            // Dirty whenever the stored time differs from the current one; File.lastModified gives
            // 0 for a missing file, so a deleted file with a nonzero stored time reads as dirty.
            return lastModified != mFile.lastModified();
        }

        @Override
        public boolean canWrite() {
            return mFile.canWrite();
        }
    }

    /**
     * Callers must check for null, which stands for a malformed URL.
     */
    public static CommonFile safeCreateFile(String url) {
        CommonFile file = null;
        try {
            file = createFile(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static CommonFile createFile(final String url) throws MalformedURLException  {
        CommonFile file;
        // Only URLs that SmbFileHelper recognizes become SMB wrappers; anything else is treated as
        // a local path with no existence check.
        if (SmbFileHelper.isSmbFile(url)) {
            file = new SmbFileWrapper(url);
        } else {
            file = new LocalFile(url);
        }
        return file;
    }

    public static boolean isDirectoryHidden(final CommonFile file) {
        boolean ret = false;
        // isDirectory is evaluated before the type check, so for an SMB file it can still start
        // the wrapper's attribute fetch, yet the result stays false.
        if (file.isDirectory() && file instanceof LocalFile) {
            DBAlbum dbAlbum = AlbumCache.getAlbum(file.getPath());
            // Either a .nomedia entry inside the directory or a cached album marked hidden is
            // enough; a directory with no cached album is judged by .nomedia alone.
            if (new File(file.getPath() + File.separator + ".nomedia").exists()
                    || (dbAlbum != null && AlbumUtils.isHiddenAlbum(dbAlbum))) {
                ret = true;
            }
        }

        return ret;
    }
}
