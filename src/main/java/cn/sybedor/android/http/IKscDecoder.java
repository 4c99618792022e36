package cn.sybedor.android.http;

/**
 * A stream transform over the bytes of a transfer (a stream cipher, or none): each call codes the
 * next bytes of the stream in place.
 */
public interface IKscDecoder {
    void decode(byte[] data, int offset, int length);
}
