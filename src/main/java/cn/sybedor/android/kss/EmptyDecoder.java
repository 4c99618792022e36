package cn.sybedor.android.kss;

import cn.sybedor.android.http.IKscDecoder;

/**
 * Leaves the bytes as they are (content that is sent uncoded).
 */
public class EmptyDecoder implements IKscDecoder {
    @Override
    public void decode(byte[] data, int offset, int length) {
    }
}
