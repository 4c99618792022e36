/*
 * Moves or copies a cloud or shared-album item's file to its new name and location, then writes
 * the new paths to its database row. execute first tries the full local file, preferring
 * mParentCloudParam's path and falling back to mCloudParam's. Only if that step does not succeed
 * does it try the thumbnail in the same way. Each successful step fills one ContentValues with the
 * new path and clears the other column. The values are applied to the share or cloud table row
 * keyed by mCloudParam's cloud id, and mIsCopy selects copying over moving throughout.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

public class MoveRemarkFileTask extends CloudRemarkFileTask {
    public MoveRemarkFileTask(IRemarkInfo parent) {
        super(parent);
    }

    @Override
    public boolean execute(Context context) {
        DefaultLogger.d(getTag(), "start execute");

        boolean result = false;
        ContentValues value = new ContentValues();
        try (FileOperation fileOperation = FileOperation.begin(getTag())) {
            String originFilePath = mParentCloudParam.getLocalFile();
            // A null or empty parent path falls back to mCloudParam's local file.
            if (TextUtils.isEmpty(originFilePath)) {
                DefaultLogger.e(getTag(), "parentLocalFile is empty string, which means local deleted, try cloudParam.localFile");
                originFilePath = mCloudParam.getLocalFile();
            }
            if (!TextUtils.isEmpty(originFilePath)) {
                String distFilePath = originFilePath;
                // With a file name set, the destination keeps the source's folder and takes that
                // name; without one, it stays the source path.
                if (!TextUtils.isEmpty(mCloudParam.getFileName())) {
                    String parent = BaseFileUtils.getParentFolderPath(originFilePath);
                    distFilePath = parent + File.separator + mCloudParam.getFileName();
                }
                File originFile = new File(originFilePath);
                File distFile = new File(distFilePath);

                // getDesFile may return null, in which case this step is skipped and result stays
                // false.
                distFile = getDesFile(mCloudParam, distFile);

                if (distFile != null) {
                    markFilePathSkipScan(distFile.getAbsolutePath());

                    // A destination in the same directory as the source counts as done with no
                    // file I/O, and only thumbnailFile is cleared.
                    if (isInSameFileDir(originFile, distFile)) {
                        result = true;
                        value.putNull("thumbnailFile");
                        DefaultLogger.d(getTag(), "localFile in same dir, success");
                    } else {
                        if (mIsCopy) {
                            result = fileOperation.copyAction(originFile.getAbsolutePath(), distFile.getAbsolutePath()).run();
                            DefaultLogger.d(getTag(), "copy => %s to %s %s", originFilePath, distFile.getAbsolutePath(), result ? "success" : "fail");
                        } else {
                            result = fileOperation.moveAction(originFile.getAbsolutePath(), distFile.getAbsolutePath()).run();
                            DefaultLogger.d(getTag(), "move => %s to %s %s", originFilePath, distFile.getAbsolutePath(), result ? "success" : "fail");
                        }
                        if (result) {
                            value.put("localFile", distFile.getAbsolutePath());
                            value.putNull("thumbnailFile");
                        }
                    }
                }
            }

            String originThumbnailFilePath = mParentCloudParam.getThumbNailFile();
            // Only an empty string, not null, switches to this record's own thumbnail path; a null
            // path then skips the thumbnail step at the isEmpty check below.
            if ("".equals(originThumbnailFilePath)) {
                DefaultLogger.e(getTag(), "parentThumbnailFile is empty string, which means local deleted, try cloudParam.thumbnailFile");
                originThumbnailFilePath = mCloudParam.getThumbNailFile();
            }

            // Reached with work to do only when the local file step did not succeed.
            if (!result && !TextUtils.isEmpty(originThumbnailFilePath)) {
                // A thumbnail in the video thumbnail directory stays where it is; the step
                // succeeds and only localFile is cleared.
                if (FileUtils.isFileInVideoThumbnailDir(originThumbnailFilePath)) {
                    result = true;
                    value.putNull("localFile");
                } else {
                    String distThumbnailFilePath = mCloudParam.getThumbNailFile();
                    // The destination combines the parent folder and title taken from the file
                    // name with the extension of this record's thumbnail; without a file name, the
                    // current thumbnail path is used.
                    if (!TextUtils.isEmpty(mCloudParam.getFileName())) {
                        String distFileName = BaseFileUtils.getFileTitle(mCloudParam.getFileName());
                        String distFileParentPath = BaseFileUtils.getParentFolderPath(mCloudParam.getFileName());
                        String fix = BaseFileUtils.getExtension(mCloudParam.getThumbNailFile());
                        distThumbnailFilePath = distFileParentPath + File.separator + distFileName + "." + fix;
                    }

                    File originFile = new File(originThumbnailFilePath);
                    File distFile = new File(distThumbnailFilePath);

                    distFile = getDesFile(mCloudParam, distFile);

                    if (distFile != null) {
                        markFilePathSkipScan(distFile.getAbsolutePath());

                        if (isInSameFileDir(originFile, distFile)) {
                            result = true;
                            value.putNull("localFile");
                            DefaultLogger.d(getTag(), "thumbnail in same dir, success");
                        } else {
                            if (mIsCopy) {
                                result = fileOperation.copyAction(originFile.getAbsolutePath(), distFile.getAbsolutePath()).run();
                                DefaultLogger.d(getTag(), "copy (thumbnail) => %s to %s %s", originThumbnailFilePath, distFile.getAbsolutePath(), result ? "success" : "fail");
                            } else {
                                result = fileOperation.moveAction(originFile.getAbsolutePath(), distFile.getAbsolutePath()).run();
                                DefaultLogger.d(getTag(), "move (thumbnail) => %s to %s %s", originThumbnailFilePath, distFile.getAbsolutePath(), result ? "success" : "fail");
                            }
                            if (result) {
                                value.put("thumbnailFile", distFile.getAbsolutePath());
                                value.putNull("localFile");
                            }
                        }
                    }
                }
            }
        }

        // Neither step produced a file, so the row is left untouched.
        if (!result) {
            DefaultLogger.e(getTag(), "%s file both localFile and thumbnail failed, check SAF", mIsCopy ? "copy" : "move");
            return false;
        }
        // auto-created records (-2, 17, 18) become manually created (8)
        if (mCloudParam.getLocalFlag() == -2
                || mCloudParam.getLocalFlag() == 17
                || mCloudParam.getLocalFlag() == 18) {
            value.put("localFlag", 8);
            DefaultLogger.d(getTag(), "cloud.localFlag = %s, need update to LOCAL_FLAG_MANUAL_CREATE", mCloudParam.getLocalFlag());
        }

        int updateCount = 0;
        DefaultLogger.d(getTag(), "do update db [%d] : %s", mCloudParam.getCloudId(), Util.desensitization(value));
        // The share table is used for other-share media and the cloud table otherwise, both keyed
        // by _id equal to mCloudParam's cloud id.
        if (mCloudParam.isOtherShareMedia()) {
            updateCount = context.getContentResolver().update(
                    GalleryContract.ShareImage.SHARE_URI,
                    value,
                    String.format("%s = %s", "_id", mCloudParam.getCloudId()),
                    null);
        } else {
            updateCount = context.getContentResolver().update(
                    GalleryContract.Cloud.CLOUD_URI,
                    value,
                    String.format("%s = %s", "_id", mCloudParam.getCloudId()),
                    null);
        }

        DefaultLogger.d(getTag(), "do update db [%d] : %s", mCloudParam.getCloudId(), updateCount > 0 ? "success" : "fail");

        return true;
    }

    /**
     * Used as the log tag for every message of this task.
     */
    public String getTag() {
        return "MoveRemarkFileTask";
    }
}
