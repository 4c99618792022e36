/*
 * Device hook that maps storage paths to app names, with a batch prefetch over a file list and a
 * relative-path helper.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;

import com.miui.gallery.StorageExplorer.FileFactory;

import java.util.ArrayList;

public interface FolderOwnerProviderInterface {
    String getExternalRelativePath(String path, String root);

    void preFetchAppNamesMapByFileList(Context context, String path, ArrayList<FileFactory.CommonFile> files);

    String getAppNameByPath(Context context, String path);
}
