package cn.sybedor.android.kss;

/**
 * The step of a transfer that an error happened in; a KscException carries it to the caller.
 */
public enum TransferStep {
    UPLOAD_PREPARE,
    UPLOAD_THUMBNAIL_PREPARE_STREAM,
    UPLOAD_THUMBNAIL_PREPARE_ENCODE_KEY,
    UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP,
    DOWNLOAD_REQUEST_XMS_HTTP
}
