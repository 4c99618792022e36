/*
 * Builds the extra parameter maps for a file's request-upload and commit-upload calls. Each public
 * method first asks the subclass hook for its own map and uses an empty HashMap when the hook
 * returns null. It then adds the parameter's encryption info under "encryptInfo" when that info is
 * present. Subclasses supply only the two abstract hooks. Because the encryption entry is put
 * after the hook runs, it overwrites any "encryptInfo" key the hook already set.
 */
package cn.sybedor.android.kss.transferclient.controller.impl;

import cn.sybedor.android.kss.transferclient.controller.UploadController;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class FileUploadController implements UploadController {
    @Override
    public Map<String, String> getRequestUploadParams(int clusterId, RequestUploadParameter parameter)
            throws JSONException, IOException, E2EEException {
        Map<String, String> extraParams = getFileRequestUploadParams(clusterId, parameter);
        if (null == extraParams) {
            extraParams = new HashMap<String, String>();
        }
        // The encryption info is passed on as the raw JSON string, whereas the thumbnail
        // controller parses it into a nested object.
        String encryptInfoJsonString = parameter.getEncryptInfoStrOrNull();
        if (null != encryptInfoJsonString) {
            extraParams.put("encryptInfo", encryptInfoJsonString);
        }
        return extraParams;
    }

    @Override
    public Map<String, String> getCommitUploadParams(int clusterId, CommitParameter parameter)
            throws JSONException, E2EEException {
        Map<String, String> extraParams = getFileCommitUploadParams(clusterId, parameter);
        if (null == extraParams) {
            extraParams = new HashMap<String, String>();
        }
        String encryptInfoJsonString = parameter.getEncryptInfoStrOrNull();
        if (null != encryptInfoJsonString) {
            extraParams.put("encryptInfo", encryptInfoJsonString);
        }
        return extraParams;
    }

    /**
     * Returning null is allowed, since the caller replaces it with an empty map; a non-null map is
     * mutated afterwards, so it must be modifiable.
     */
    public abstract Map<String, String> getFileRequestUploadParams(int clusterId,
            RequestUploadParameter parameter) throws JSONException, IOException;

    public abstract Map<String, String> getFileCommitUploadParams(int clusterId,
            CommitParameter parameter) throws JSONException;
}
