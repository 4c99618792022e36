/*
 * Finds where downloaded video images of a cloud item live on disk. The folder name comes from
 * CloudUtils.getAlbumName; for shared items the creator's display name and the group id are added.
 * Reading searches every cloud download folder and, for shared items, falls back to an older
 * folder ending in _<groupId>, renaming it. Writing always targets the main SD card folder and
 * does the same rename when the new folder is missing. A successful rename triggers a media scan
 * and rewrites stored shareImage paths.
 */
package com.miui.gallery.cloud;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class DownloadVideoImagePathHelper {
    /**
     * Returns the absolute path of fileId in the first download folder holding it, or an empty
     * string. When a shared item is not found under its new name, each download folder with an old
     * _<groupId> directory has it renamed. After a file is found, later folders are still renamed
     * but no longer searched.
     */
    public static String getFilePathForReadVideoImage(DBImage cloudData, String fileId) {
        String folderNamePrefix = CloudUtils.getAlbumName(cloudData.getLocalGroupId(), String.valueOf(cloudData.getGroupId()), cloudData.isShareItem());
        String folderNameSuffix = "";
        if (cloudData.isShareItem()) {
            final String creatorId = CloudUtils.getCreatorIdByAlbumId(cloudData.getAlbumId());
            folderNameSuffix = UserInfoCache.getInstance().getDisplayUserName(creatorId);
            // A display name equal to the creator id counts as no name, so the folder gets no user
            // part: prefix Trip, no name and group 42 give Trip_42.
            if (folderNameSuffix.equals(creatorId)) {
                folderNameSuffix = "";
            }
            folderNamePrefix = createFolderName(folderNamePrefix, folderNameSuffix, cloudData.getGroupId());
        }


        //读的时候，先在各个下载目录下按新的目录名查找；
        //共享相册找不到时，再查找以 _groupId 结尾的旧目录，改名后重新查找
        final ArrayList<String> downloadFolders = StorageUtils.getCloudDownloadFolderPath();
        ArrayList<String> folderPaths = new ArrayList<>();
        for (String downloadFolder : downloadFolders) {
            folderPaths.add(downloadFolder + File.separator + folderNamePrefix);
        }

        String filePathResult = getFilePathForRead(folderPaths, fileId);
        if (cloudData.isShareItem() && TextUtils.isEmpty(filePathResult)) {
            for (String downloadFolder : downloadFolders) {
                File downloadAlbumDirBeforeCloudGallery = getDownloadFolder(downloadFolder, cloudData.getGroupId());
                if (downloadAlbumDirBeforeCloudGallery != null) {
                    final String downloadFolderRenamed = downloadFolder + File.separator + folderNamePrefix;

                    //把旧目录改名为新的目录名
                    String curDownloadFolder = renameDownloadFolder(downloadAlbumDirBeforeCloudGallery, downloadFolderRenamed, folderNameSuffix, cloudData.getGroupId());

                    if (TextUtils.isEmpty(filePathResult)) {
                        folderPaths.clear();
                        folderPaths.add(curDownloadFolder);
                        filePathResult = getFilePathForRead(folderPaths, fileId);
                    }
                }
            }
            filePathResult = fixSlash(filePathResult);
            return filePathResult;
        } else {
            filePathResult = fixSlash(filePathResult);
            return filePathResult;
        }
    }

    /**
     * Checks the folders in order and returns the first existing folder/fileId; an empty string,
     * never null, means not found or a null list.
     */
    public static String getFilePathForRead(ArrayList<String> folderPaths, String fileId) {
        if (folderPaths != null) {
            for (String folderPath : folderPaths) {
                final String filePath = folderPath + File.separator + fileId;
                if (new File(filePath).exists()) {
                    return filePath;
                }
            }
        }
        return "";
    }

    /**
     * Returns the absolute folder to write into, always under the main SD card download folder.
     * For a shared item whose new folder is missing, the old _<groupId> folder is renamed, or a
     * new folder is created when there is none. Otherwise nothing is created.
     */
    public static String getFolderPathForWriteVideoImage(DBImage cloudData) {
        String folderNamePrefix = CloudUtils.getAlbumName(cloudData.getLocalGroupId(), String.valueOf(cloudData.getGroupId()), cloudData.isShareItem());
        String folderNameSuffix = "";
        if (cloudData.isShareItem()) {
            final String creatorId = CloudUtils.getCreatorIdByAlbumId(cloudData.getAlbumId());
            folderNameSuffix = UserInfoCache.getInstance().getDisplayUserName(creatorId);
            if (folderNameSuffix.equals(creatorId)) {
                folderNameSuffix = "";
            }
            folderNamePrefix = createFolderName(folderNamePrefix, folderNameSuffix, cloudData.getGroupId());
        }


        //写的时候，使用主存储卡路径
        String filePathResult = StorageUtils.getMainSDCardCloudDownloadFolderPath();
        final String folderPathV4 = filePathResult + File.separator + folderNamePrefix;
        //当前共享相册没有创建目录，先查找旧的目录，然后进行更名
        if (cloudData.isShareItem() && !new File(folderPathV4 + File.separator).exists()) {
            File downloadAlbumDirBeforeCloudGallery = getDownloadFolder(filePathResult, cloudData.getGroupId());
            filePathResult = fixSlash(renameDownloadFolder(downloadAlbumDirBeforeCloudGallery, folderPathV4, folderNameSuffix, cloudData.getGroupId()));
        } else {
            filePathResult = fixSlash(folderPathV4);
        }

        return filePathResult;
    }


    /**
     * Returns the first directory directly inside folderSrc whose name ends with _<groupId>, or
     * null when there is none or the folder cannot be listed. A folder already named with the new
     * scheme also matches.
     */
    private static File getDownloadFolder(String folderSrc, long groupId) {
        File[] files = new File(folderSrc).listFiles();
        if (files != null) {
            for (File file : files) {
                //旧的共享相册目录以 _groupId 结尾
                if (file.isDirectory() && file.getName().endsWith("_" + groupId)) {
                    return file;
                }
            }
        }
        return null;
    }

    //把旧的共享相册目录改名为新的目录名，返回实际使用的目录
    private static String renameDownloadFolder(File preDownloadFolder, String renamedDownloadFolder, String creatorName, long groupId) {
        File returnFile;

        if (preDownloadFolder != null && TextUtils.isEmpty(creatorName)) {
            //没有用户名时，直接返回检查出来的旧路径
            return preDownloadFolder.getAbsolutePath();
        }

        //进行rename操作，默认返回新名字的文件夹
        File renamedDownloadFolderFile = new File(renamedDownloadFolder);
        returnFile = renamedDownloadFolderFile;

        if (preDownloadFolder != null) {
            if (preDownloadFolder.renameTo(renamedDownloadFolderFile)) {
                //rename成功，通知媒体库扫描新目录
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(renamedDownloadFolderFile));
                GalleryAppImpl.sGetAndroidContext().sendBroadcast(intent);

                //同时修改数据库里面已经下载了的图片的本地路径
                updateDownloadFileInDB(preDownloadFolder.getAbsolutePath(), renamedDownloadFolder, groupId);
            } else if (!renamedDownloadFolderFile.exists()) {
                //rename失败，且新文件夹不存在，则返回现有的相册文件夹
                returnFile = preDownloadFolder;
            }
        } else {
            //新建一个新的共享相册文件夹目录
            renamedDownloadFolderFile.mkdirs();
        }

        //返回原文件夹或者新名字的文件夹
        return returnFile.getAbsolutePath();
    }

    private static void updateDownloadFileInDB(String sourceFolderPrefix, String targetFolderPrefix, long groupId) {
        // Rewrites the prefix in every shareImage row whose path lies inside the source folder. Both
        // paths are normalised like stored paths so the prefix matches.
        final String source = fixSlash(sourceFolderPrefix) + File.separator;
        final String target = fixSlash(targetFolderPrefix) + File.separator;
        // Keeps the part after source and prefixes target: with source /a/X_5/ and target
        // /a/X_Bob_5/, /a/X_5/v.mp4 becomes /a/X_Bob_5/v.mp4. Rows outside source are untouched.
        final String stmt = "update shareImage set downloadFile = ? || substr(downloadFile, length(?) + 1) where substr(downloadFile, 1, length(?)) = ?";

        GalleryUtils.safeExec(stmt, new Object[]{target, source, source, source});
    }

    /**
     * Trip, Bob and 42 give Trip_Bob_42, while a rejected name such as A/B gives Trip_42.
     */
    private static String createFolderName(String prefix, String userName, long groupId) {
        return prefix
                + "_"
                + (canBeFolderName(userName)?(userName + "_"):"")
                + groupId;
    }

    /**
     * Rejects empty names and names holding any of the seven listed characters; others, such as
     * ':' or '?', pass.
     */
    private static boolean canBeFolderName(String userName) {
        if(!TextUtils.isEmpty(userName)){
            final char[] cannotBeInFolderName = new char[]{
                    //windows专有
                    '\\',
                    '/',
                    '*',
                    '\"',
                    '<',
                    '>',
                    '|'
            };
            for(char cannotBeInput: cannotBeInFolderName){
                if(userName.indexOf(cannotBeInput) != -1){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * For example, /sdcard//x/ becomes /sdcard/x, and both null and empty input return an empty
     * string.
     */
    private static String fixSlash(String filePath) {
        //去掉路径中多余的斜杠
        return TextUtils.isEmpty(filePath)?"":new File(filePath).getAbsolutePath();
    }
}
