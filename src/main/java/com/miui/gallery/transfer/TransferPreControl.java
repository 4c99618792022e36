/*
 * Static entry point that returns the stored upload data status read through GoogleSyncSPHelper,
 * and holds one shared, process-wide set of observer objects.
 */
package com.miui.gallery.transfer;

import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper;

import java.util.HashSet;
import java.util.Set;

public class TransferPreControl {
    public static Set<Object> observers = new HashSet<>();


    public static int getUploadDataStatus(){
        return GoogleSyncSPHelper.getUploadDataStatus();
    }

}
