package com.miui.gallery.storage.strategies;

import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;

/**
 * Holds the strategies that turn a file path into a DocumentFile that the gallery may use with the asked
 * permission (null when it may not), and the permission strategy behind them.
 */
public interface IFilePathResolverStorageStrategyHolder extends IStoragePermissionStrategy {

    DocumentFile getDocumentFile(String path, Permission permission, String invokerTag);

    DocumentFile getDocumentFile(String ticket, String path, Permission permission, String invokerTag);

    DocumentFile getDocumentFile(String ticket, String path, Permission permission, Bundle args);
}
