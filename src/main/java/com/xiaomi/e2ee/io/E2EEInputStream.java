/*
 * Decrypts an encrypted stream on the fly by passing each chunk read from the wrapped stream
 * through a cipher's update, in place in the caller's buffer. Once the wrapped stream reports its
 * end, an eof flag makes later reads return -1.
 */
package com.xiaomi.e2ee.io;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class E2EEInputStream extends InputStream
{
    public final InputStream content;
    public boolean eof;
    public final Cipher cipher;

    public E2EEInputStream(InputStream content, Cipher cipher)
    {
        this.content = content;
        this.cipher = cipher;
    }

    public int read() throws IOException
    {
        byte[] buffer = new byte[1];
        if (read(buffer, 0, 1) == -1)
        {
            return -1;
        }
        // 这里需要先转换成int型，否则会变成负数
        return (int)buffer[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (this.eof)
        {
            return -1;
        }

        return readAndDecode(b, off, len);
    }

    /**
     * Fills the whole requested range unless the source ends first, so a short count only happens
     * at end of data; len 0 returns 0 without touching the cipher.
     */
    public final int readAndDecode(byte[] buffer, int off, int len) throws IOException
    {
        int remaining = len;
        int start = off;

        int n = 0;
        while (remaining > 0)
        {
            n = this.content.read(buffer, off, remaining);
            if (n < 0)
            {
                break;
            }
            remaining -= n;
            off += n;
        }

        if (remaining < len)
        {
            // 只解密本次读入的字节
            byte[] decodeBuffer = this.cipher.update(buffer, start, len - remaining);
            // The decrypted bytes overwrite the ciphertext in the caller's buffer, starting at the
            // original offset.
            System.arraycopy(decodeBuffer, 0, buffer, start, decodeBuffer.length);
        }

        // On a partial final read the byte count is returned now and -1 only on the next call,
        // through the eof flag.
        if (n < 0)
        {
            this.eof = true;
            if (remaining == len)
            {
                return -1;
            }
        }

        return len - remaining;
    }
}
