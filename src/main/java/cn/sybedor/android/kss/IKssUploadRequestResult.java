package cn.sybedor.android.kss;

/**
 * What the request step of an upload hands back (IKssRequestor.requestUpload): the store's nodes
 * to send to, the file's meta that names the upload there, the key the content is coded with
 * (null: none), and the blocks of the file with whether the store holds each already.
 */
public interface IKssUploadRequestResult {
    String[] getNodeUrls();

    String getFileMeta();

    byte[] getSecureKey();

    Block getBlock(int index);

    /** A block of the uploaded file; exist: the store holds it. */
    class Block {
        public boolean exist;
    }
}
