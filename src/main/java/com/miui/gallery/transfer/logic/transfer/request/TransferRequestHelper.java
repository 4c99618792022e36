/*
 * Wraps four transfer requests in blocking helpers. Each helper builds its request with a fixed
 * URL and method, runs simpleExecuteSync on the calling thread, and catches RequestError and every
 * other Exception, logging them and returning. getTransferInfo turns the parsed status into a
 * TransferInfo through TransferRequestUtils, which also writes preferences as a side effect. The
 * three dialog helpers discard the reply, and getMiCloudToken returns its parsed token.
 */
package com.miui.gallery.transfer.logic.transfer.request;

import com.miui.gallery.net.base.RequestError;
import com.miui.gallery.transfer.logic.transfer.TransferInfo;
import com.miui.gallery.transfer.logic.transfer.request.base.CloudBaseRequest;
import com.miui.gallery.util.logger.DefaultLogger;

public class TransferRequestHelper {
    /**
     * Returns null when the request fails or when buildInfoWithResponse throws. A null parsed
     * response makes buildInfoWithResponse throw NullPointerException on response.status, which
     * the generic catch logs, so null comes back in that case too. Otherwise the TransferInfo is
     * returned after the stored preferences have been updated.
     */
    public static TransferInfo getTransferInfo() {
        CloudBaseRequest request = new TransferStatusRequest.Builder().setMethod(0).setUrl("https://gallery-api.example/mic/gallery/transfer/v2/queryStatus").build();
        TransferInfo transferInfo=null;
        try {
            // The result type is inferred from this assignment, and
            // TransferStatusRequest.onRequestSuccess produces exactly this type.
            TransferStatusResponse transferStatusResponse = request.simpleExecuteSync();
            DefaultLogger.e("TransferRequestHelper","getTransferInfo TransferStatusResponse -> "+transferStatusResponse);
            transferInfo= TransferRequestUtils.buildInfoWithResponse(transferStatusResponse);
            DefaultLogger.e("TransferRequestHelper","getTransferInfo -> "+transferInfo);
        }catch (RequestError errorStatus){
            DefaultLogger.e("TransferRequestHelper","getTransferInfo RequestErr -> "+errorStatus.getMessage());
        } catch (Exception e) {
           DefaultLogger.e("TransferRequestHelper","getTransferInfo err -> "+e.getMessage());
        }
        DefaultLogger.d("TransferRequestHelper","getTransferInfo -> ret -> "+transferInfo);
        return transferInfo;
    }

    /**
     * Sent through TransferCancelRequest as a one-way report. The result is discarded and errors
     * are only logged, so the caller cannot tell whether it reached the server.
     */
    public static void onTransferDialogCanceled(){
        CloudBaseRequest request=new TransferCancelRequest.Builder().setMethod(0).setUrl("https://gallery-api.example/mic/gallery/transfer/v1/putOffTransfer").build();
        try{
            request.simpleExecuteSync();
        }catch (RequestError errorStatus){
            DefaultLogger.e("TransferRequestHelper","onTransferDialogCanceled RequestErr -> "+errorStatus.getMessage());
        } catch (Exception e) {
            DefaultLogger.e("TransferRequestHelper","onTransferDialogCanceled err -> "+e.getMessage());
        }
    }

    /**
     * Same pattern with TransferAutoShowDialogRequest: blocks until the request completes,
     * discards the null result and only logs failures.
     */
    public static void onTransferDialogAutoShowed(){
        CloudBaseRequest request=new TransferAutoShowDialogRequest.Builder().setMethod(0).setUrl("https://gallery-api.example/mic/gallery/transfer/v1/popup").build();
        try{
            request.simpleExecuteSync();
        }catch (RequestError errorStatus){
            DefaultLogger.e("TransferRequestHelper","onTransferDialogAutoShowed RequestErr -> "+errorStatus.getMessage());
        } catch (Exception e) {
            DefaultLogger.e("TransferRequestHelper","onTransferDialogAutoShowed err -> "+e.getMessage());
        }
    }

    /**
     * Same pattern with TransferClickDialogRequest. The caller gets no signal of success or
     * failure.
     */
    public static void onTransferDialogClickShowed(){
        CloudBaseRequest request= new TransferClickDialogRequest.Builder().setMethod(0).setUrl("https://gallery-api.example/mic/gallery/transfer/v1/click").build();
        try{
            request.simpleExecuteSync();
        }catch (RequestError errorStatus){
            DefaultLogger.e("TransferRequestHelper","onTransferDialogClickShowed RequestErr -> "+errorStatus.getMessage());
        } catch (Exception e) {
            DefaultLogger.e("TransferRequestHelper","onTransferDialogClickShowed err -> "+e.getMessage());
        }
    }

    /**
     * The token that opens the transfer page for the account, asked with the account's cookies (JSON); null
     * when the request fails.
     */
    public static MiCloudTokenResponse getMiCloudToken(String cookies) {
        // Unlike the other helpers this one uses method 1 and carries the cookies through
        // MiCloudTokenRequest. The parsed MiCloudTokenResponse is returned directly.
        CloudBaseRequest request = new MiCloudTokenRequest.Builder().setMethod(1).setUrl("https://gallery-api.example/mic/gallery/transfer/v1/token").setCookies(cookies).build();
        try {
            return request.simpleExecuteSync();
        } catch (RequestError errorStatus) {
            DefaultLogger.e("TransferRequestHelper", "getMiCloudToken RequestErr -> " + errorStatus.getMessage());
        } catch (Exception e) {
            DefaultLogger.e("TransferRequestHelper", "getMiCloudToken err -> " + e.getMessage());
        }
        return null;
    }
}
