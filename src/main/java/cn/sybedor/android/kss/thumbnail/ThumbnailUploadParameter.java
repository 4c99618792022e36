/*
 * Keeps an upload id and a raw JSON string, and reshapes that string into a different JSON layout.
 * toJsonObject parses the string and picks the "small" entry, falling back to "large". parseJson
 * then copies the shared top-level fields and builds a one-element block list from the chosen
 * entry.
 */
package cn.sybedor.android.kss.thumbnail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailUploadParameter {

    public String mKssUploadString;
    public String mUploadId;

    public ThumbnailUploadParameter() {
        super();
    }

    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }

    public String getUploadId() {
        return mUploadId;
    }

    public void setKssUploadString(String kssUploadString) {
        mKssUploadString = kssUploadString;
    }

    /**
     * The string is parsed again on every call. "small" wins whenever it is present, even if
     * "large" is present too. A string with neither key throws JSONException.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonsObject = new JSONObject(mKssUploadString);
        if (jsonsObject.has("small")) {
            return parseJson(jsonsObject, "small");
        } else if (jsonsObject.has("large")) {
            return parseJson(jsonsObject, "large");
        } else {
            throw new JSONException("no value for small or large");
        }
    }

    public final JSONObject parseJson(JSONObject jsonsObject, String pattern)
            throws JSONException {
        JSONObject ret = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // stat, urls and contentCacheKey are required, so get* throws if one is missing.
        // secure_key is optional, and optString yields "" when it is absent.
        ret.put("stat", jsonsObject.getString("stat"));
        ret.put("node_urls", jsonsObject.getJSONArray("urls"));
        ret.put("secure_key",jsonsObject.optString("secure_key"));
        ret.put("contentCacheKey", jsonsObject.getString("contentCacheKey"));
        // The chosen entry's meta is written twice: as top-level file_meta and as block_meta of
        // the single block.
        ret.put("file_meta", jsonsObject.getJSONObject(pattern)
                .getString("meta"));
        jsonObject.put("block_meta", jsonsObject.getJSONObject(pattern)
                .getString("meta"));
        // The boolean becomes an int flag, for example is_existed true gives 1 and false gives 0.
        jsonObject.put("is_existed", jsonsObject.getJSONObject(pattern)
                .getBoolean("is_existed") ? 1 : 0);
        jsonArray.put(jsonObject);
        ret.put("block_metas", jsonArray);
        return ret;

    }
}
