package cn.sybedor.android.kss;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.kss.upload.KssUploadInfo;
import cn.sybedor.android.kss.upload.UploadFileInfo;

import java.io.File;

/**
 * The bucket type T is bound to KssMaster.IRemote. Uploads take two calls in order: requestUpload
 * first, then commitUpload after every part is sent. Every method may throw InterruptedException,
 * so callers must handle thread interruption.
 */
public interface IKssRequestor<T extends KssMaster.IRemote> {    
    /**
     * 上传之前的请求，这一步将返回上传需要的信息
     * 
     * @param bucket 保存的bucket
     * @param uploadInfo 请求成功后，用于保存的上传信息
     * @return 保存当前请求的一些信息，用于上传
     * @throws KscException
     * @throws InterruptedException 
     */
    IKssUploadRequestResult requestUpload(
            File objFile, T bucket, UploadFileInfo uploadInfo) 
            throws KscException, InterruptedException;            
    /**
     * 在所有的操作结束后，提交请求。
     * 这个步骤将通知服务器将上传好的文件整体重新组织（比如块合并）
     * 
     *
     * @param bucket 保存的bucket
     * @throws KscException 
     * @throws InterruptedException 
     */
    void commitUpload(File objFile, T bucket, KssUploadInfo uploadInfo) throws KscException, InterruptedException;
    
    /**
     * 下载之前的请求，这一步将请求下载数据以及相关信息
     * 
     * @param bucket 要下载的bucket
     * @return 保存当期请求的一些结果，用于下载
     * @throws KscException
     * @throws InterruptedException 
     */
    IKssDownloadRequestResult requestDownload(T bucket)
            throws KscException, InterruptedException;
}
