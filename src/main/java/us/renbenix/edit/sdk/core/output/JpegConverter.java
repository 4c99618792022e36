/*
 * Writes the made image to the JPEG file at the given path through the renderer method, then hands
 * back that path.
 */
package us.renbenix.edit.sdk.core.output;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class JpegConverter implements ResultConverter{

    @Override
    public Object convert(PGRendererMethod method, Object sourceObject, Bundle bundle) {
        return saveJpeg(method, (String) sourceObject, bundle);
    }

    public String saveJpeg(PGRendererMethod method, String sourceObject, Bundle bundle) {
        String savePath = sourceObject;
        // Failure is only logged. The same path is returned either way, so the result alone
        // doesn't tell callers whether a file was written.
        if (!method.getMakedImage2JpegFile(savePath, 95)) {
            SdkLog.e("Get made image to jpeg file failed:" + savePath);
        }
        return savePath;
    }
}
