/*
 * Completion handler for an edit whose output went to a temporary file. It records the result path
 * under the owner and edit id, tells the caller the edit id, and then removes the temporary file
 * passed in at construction.
 */
package us.renbenix.edit.sdk.core;

import java.io.File;

import us.renbenix.edit.sdk.core.callback.EditCallback;
import us.renbenix.edit.sdk.core.utils.EditResultSaver;

class TempFileEditCallback implements EditCallback {
    
    final PGEditCoreAPI api;
    final Object owner;
    final String editId;
    final IPGEditCallback callback;
    final String tempFilePath;

    TempFileEditCallback(PGEditCoreAPI api,  Object owner,
            String editId, IPGEditCallback callback, String tempFilePath) {
        this.api = api;
        this.owner = owner;
        this.editId = editId;
        this.callback = callback;
        this.tempFilePath = tempFilePath;
    }

    @Override
    public void onComplete(int result, Object msg) {
        // The path here comes from msg and hides the field. The file deleted later is the
        // constructor's path, read through this.tempFilePath.
        String tempFilePath = (String) msg;
        EditResultSaver.saveResult(owner, editId, tempFilePath);
        if (callback != null) {
            callback.onEditFinish(result, editId);
        }
        // 删除缓存文件
        File f = new File(this.tempFilePath);
        if (f.exists()) {
            f.delete();
        }
    }
}
