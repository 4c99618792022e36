/*
 * Contract for a task that saves data and later restores it.
 */
package com.miui.gallery.provider.datarecovery;

public interface IDataSaveAndRecovery {
    void save();
    void recovery();
}
