/*
 * Base for the save and restore tasks: save and recovery hand straight to the subclass's doSave
 * and doRecovery, and subclasses share string compress and uncompress helpers built on StrZipUtil.
 */
package com.miui.gallery.provider.datarecovery;

import com.miui.gallery.util.StrZipUtil;

import java.io.IOException;

public abstract class BaseDataSaveAndRecoveryImpl implements IDataSaveAndRecovery{

    @Override
    public void save() {
        doSave();
    }

    @Override
    public void recovery() {
        doRecovery();
    }

    public abstract void doSave();

    public abstract void doRecovery();

    public String dataCompress(String oldString) throws IOException {
        return StrZipUtil.compress(oldString);
    }

    /**
     * Undoes dataCompress, so it must only be given strings produced by that method.
     */
    public String dataUncompress(String oldString) throws IOException {
        return StrZipUtil.uncompress(oldString);
    }
}
