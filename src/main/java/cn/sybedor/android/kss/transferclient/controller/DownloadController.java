package cn.sybedor.android.kss.transferclient.controller;

import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestServiceTemporaryNotAvailableException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of a download: the URL, parameters and headers of the download request, the
 * handling of its answer, and the part of the answer that describes the file to fetch.
 */
public interface DownloadController extends TransferController {
    String getRequestDownloadURL();

    Map<String, String> getRequestDownloadParams(int retryCountDown) throws JSONException;

    Map<String, String> getRequestDownloadHeaders();

    void onRequestDownloadResponse(int retryCountDown, JSONObject result)
            throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException,
            SFSFileTransferException;

    JSONObject getDownloadJson(JSONObject result) throws JSONException;
}
