/*
 * Parses one thumbnail upload result from a server response map into final fields and classifies
 * its stat code. Codes are compared case-insensitively. A stat is upper-cased and checked against
 * two fixed sets, one for an expired upload session and one for retriable server errors. A
 * corrupted-block code is checked on its own.
 */
package cn.sybedor.android.kss.upload;

import cn.sybedor.android.utils.ApiDataHelper;

import java.util.HashSet;
import java.util.Map;

public class UploadThumbnailInfo {
    public static final HashSet<String> sSessionExpiredSet = new HashSet<String>();
    public static final HashSet<String> sReTrySet = new HashSet<String>();

    static {
        // Entries are upper-cased so that lookups with the upper-cased stat match whatever casing
        // the response uses.
        sSessionExpiredSet.add("ERR_INVALID_FILE_META".toUpperCase());
        sSessionExpiredSet.add("ERR_INVALID_BLOCK_META".toUpperCase());
        sSessionExpiredSet.add("ERR_INVALID_UPLOAD_ID".toUpperCase());

        sReTrySet.add("ERR_SERVER_EXCEPTION".toUpperCase());
        sReTrySet.add("ERR_STORAGE_REQUEST_ERROR".toUpperCase());
        sReTrySet.add("ERR_STORAGE_REQUEST_FAILED".toUpperCase());
    }
    public final String sha1;
    public final long size;
    public final String meta;
    public final String commitMeta;
    public final String kssState;
    public final int clusterId;
    public final int resolution;
    
    public final String stat;

    public boolean isComplete() {
        // Complete only when kss_state is OK and no stat was returned: kss_state "ok" with a null
        // stat is complete, but the same state with any stat is not.
        return "OK".equalsIgnoreCase(kssState) && null == stat;
    }

    public boolean needRetry() {
        // Separate from canRetry; a corrupted block is not in sReTrySet, so canRetry returns false
        // for it.
        return "ERR_BLOCK_CORRUPTED".equalsIgnoreCase(stat);
    }

    public boolean canRetry() {
        // A null stat looks up null, which neither set contains, so the result is false.
        String n = (stat == null ? null : stat.toUpperCase());
        return sReTrySet.contains(n);
    }

    public boolean isSessionExpired() {
        String n = (stat == null ? null : stat.toUpperCase());
        return sSessionExpiredSet.contains(n);
    }


    public UploadThumbnailInfo(Map<String, Object> rs) {
        sha1 = ApiDataHelper.asString(rs, "sha1");
        size = ApiDataHelper.asNumber(rs.get("size"), 0).longValue();
        meta = ApiDataHelper.asString(rs, "meta");
        commitMeta = ApiDataHelper.asString(rs, "commit_meta");
        kssState = ApiDataHelper.asString(rs, "kss_state");
        clusterId = ApiDataHelper.asNumber(rs.get("clusterId"), 0).intValue();
        resolution = ApiDataHelper.asNumber(rs.get("resolution"), 0).intValue();
        stat = ApiDataHelper.asString(rs, "stat");
    }

}
