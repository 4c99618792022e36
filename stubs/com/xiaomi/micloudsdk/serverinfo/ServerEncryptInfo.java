package com.xiaomi.micloudsdk.serverinfo;

/**
 * Stand-in for the vendor cloud SDK's record of how the server holds an encrypted file: the app
 * key version, the record IV and the record key encrypted under the app key.
 */
public class ServerEncryptInfo {
    public long appKeyVersion;
    public String recordIV;
    public String encryptedRecordKey;
}
