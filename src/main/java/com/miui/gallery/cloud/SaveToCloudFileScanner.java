/*
 * Runs one scan pass that finds camera and screenshot files that need uploading. It clears both
 * pending maps, lists each group's folders, computes a SHA-1 for each accepted file, drops files
 * whose hash already exists in the cloud table, and then asks for an upload of each remaining file
 * with group id 1 for camera or 2 for screenshots. mForceStop is checked between stages and inside
 * the loops, so a stop request ends the pass early and the upload stage is skipped. The maps are
 * keyed by file name.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.LocalUbifocus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 扫描需要保存到云端的相机和截屏文件
 *
 */
class SaveToCloudFileScanner extends ScanWorkerThread.Scanner {
    /**
     * Filled by the folder scan, read by saveCameraAndScreenshotToCloud, and cleared at the start
     * of each scan. The file name is the key, so a same-named file from a later folder replaces an
     * earlier one.
     */
    private HashMap<String, SaveToCloudFile> mNeedAddToCloudCameraFiles = new HashMap<>(100);
    private HashMap<String, SaveToCloudFile> mNeedAddToCloudScreenshotFiles = new HashMap<>(100);

    /**
     * Keeps a file together with its SHA-1. The hash is computed once and reused for both the
     * cloud lookup and the upload call.
     */
    class SaveToCloudFile {
        public File file;
        public String sha1;

        public SaveToCloudFile(File file) {
            this.file = file;
        }
    }

    @Override
    public void scan() {
        // Clearing first means files collected by an earlier, stopped pass are never uploaded by
        // this one.
        resetAllData();

        if (!mForceStop) {
            scanFileNeedAdd(1L);
        }
        
        if (!mForceStop) {
            scanFileNeedAdd(2L);
        }
        
        // Files may already have been collected, but if a stop comes during either scan they are
        // not uploaded.
        if (!mForceStop) {
            saveCameraAndScreenshotToCloud();
        }
    }
    
    private void resetAllData() {
        mNeedAddToCloudCameraFiles.clear();
        mNeedAddToCloudScreenshotFiles.clear();
    }
    
    // groupId 1: camera, 2: screenshot
    private void scanFileNeedAdd(long groupId) {
        if (groupId == 1L) {
            ArrayList<String> paths = StorageUtils.getNonDataSDCardCameraFilePath();
            for (String onePath: paths) {
                scanFileNeedAdd(groupId, onePath, mNeedAddToCloudCameraFiles);
            }
        } else if (groupId == 2L) {
            ArrayList<String> paths = StorageUtils.getNonDataSDCardScreenshotsFilePath();
            for (String onePath: paths) {
                scanFileNeedAdd(groupId, onePath, mNeedAddToCloudScreenshotFiles);
            }
        } else {
            // Any other group id is only logged, and nothing is collected for it.
            Log.e("SaveToCloudFileScanner", "unknow groupId: " + groupId);
        }
    }
    
    /**
     * Results for one folder are built in a local map and merged only after the cloud check. A
     * stop in the middle of a folder therefore returns without adding anything from that folder.
     */
    private void scanFileNeedAdd(long groupId, String folderPath, HashMap<String, SaveToCloudFile> FilesContainer) {
        long beginTime = System.currentTimeMillis();

        HashMap<String, SaveToCloudFile> needAddToCloudFiles = new HashMap<>();

        File localFolder = new File(folderPath);
        // The filter can reject every file, and listFiles returns null for a missing or unreadable
        // folder. In either case the folder adds nothing.
        File[] localFiles = localFolder.listFiles(sNeedScanFilter);
        if(localFiles != null && localFiles.length > 0) {
            StringBuilder sha1sString = new StringBuilder();
            sha1sString.append("(");
            
            if(localFiles != null) {
                for (File file : localFiles) {
                    if (mForceStop) {
                        return;
                    }

                    if (LocalUbifocus.isUbifocusImage(file.getAbsolutePath())) {
                        continue;
                    }
                    
                    SaveToCloudFile saveToCloudFile = new SaveToCloudFile(file);
                    saveToCloudFile.sha1 = CloudUtils.getSha1(saveToCloudFile.file);
                    
                    // files without sha1 are skipped
                    if (!TextUtils.isEmpty(saveToCloudFile.sha1)) {
                        needAddToCloudFiles.put(file.getName(), saveToCloudFile);
                        // Builds an SQL list from the hashes, so two hashes give ('a','b'). A
                        // length above 1 means at least one entry follows the opening parenthesis.
                        // If no file got a hash, the list is "()".
                        if(sha1sString.length() > 1) {
                            sha1sString.append(",");
                        }
                        sha1sString.append("'");
                        sha1sString.append(saveToCloudFile.sha1);
                        sha1sString.append("'");
                    }
                }
            }
            
            sha1sString.append(")");
            
            // A null result means no cursor came back, so every hashed file is kept.
            HashSet<String> existSha1sInCloud = getExistSha1sInCloud(sha1sString.toString());
            
            if(existSha1sInCloud != null && existSha1sInCloud.size() > 0) {
                Iterator<Map.Entry<String, SaveToCloudFile>> it = needAddToCloudFiles.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry<String, SaveToCloudFile> entry = it.next();
                    SaveToCloudFile saveToCloudFile = entry.getValue();
                    if(existSha1sInCloud.contains(saveToCloudFile.sha1)) {
                        // Entries are removed through the iterator, which avoids a
                        // ConcurrentModificationException while looping over the map.
                        it.remove();
                    }
                }
            }

            FilesContainer.putAll(needAddToCloudFiles);
        }

    }
    
    private HashSet<String> getExistSha1sInCloud(String sha1sString) {
        HashSet<String> existSha1s = null;
        // Asks the distinct cloud URI for the sha1 column of rows whose hash appears in the list.
        Cursor cursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(CloudUtils.getCloudDistinctUri(),
                new String[] {
                    "sha1"
                },
                "sha1 IN " + sha1sString,
                null, 
                null);
        if(cursor != null) {
            existSha1s = new HashSet<String>();
            try {
                // Reading stops early on a stop request and returns a partial set. After a stop,
                // scan() skips the upload stage anyway.
                while(cursor.moveToNext() && !mForceStop) {
                    existSha1s.add(cursor.getString(0));
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        return existSha1s;
    }

    
    private void saveCameraAndScreenshotToCloud() {
        // Camera files are sent first, then screenshots, each with its own group id.
        Iterator<SaveToCloudFile> it = mNeedAddToCloudCameraFiles.values().iterator();
        while (it.hasNext()) {
            SaveToCloudFile file = it.next();
            saveToCloud(file, 1L);
        }

        it = mNeedAddToCloudScreenshotFiles.values().iterator();
        while (it.hasNext()) {
            SaveToCloudFile file = it.next();
            saveToCloud(file, 2L);
        }
    }

    private void saveToCloud(SaveToCloudFile file, long groupId) {
        Log.d("SaveToCloudFileScanner", "save to cloud, groupId:" + groupId + " fileName:" + file.file.getName() + ", sha1:" + file.sha1);
        // Passes the file's path, its group, a server type derived from the file, and the group's
        // default special cloud id as a string. The stored hash is passed too, so it is not
        // recomputed.
        CloudUtils.saveToCloudUniquely(GalleryAppImpl.sGetAndroidContext(), 
                file.file.getAbsolutePath(),
                groupId,
                CloudUtils.getServerType(file.file),
                String.valueOf(CloudMediaSetSet.getDefaultGroupSpecialCloudId(groupId)),
                7,
                file.sha1,
                false,
                false);
    }

    /**
     * The filter is static and shared. Space is checked for every file, so once space becomes full
     * partway through a listing, no further files are accepted. A canUpload result of 0 is the
     * only one accepted.
     */
    private static FilenameFilter sNeedScanFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // 只保留可以上传的文件，云空间已满时不添加
            return CloudUtils.canUpload(new File(dir, filename)) == 0
                    && !SpaceFullHandler.isOwnerSpaceFull();
        }
    };

}
