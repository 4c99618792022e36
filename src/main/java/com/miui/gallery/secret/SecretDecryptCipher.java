/*
 * Decrypts a file chunk by chunk with a key-derived javax.crypto Cipher, either across the whole
 * file (FULL) or, in any other mode, only over a leading header whose size CryptoUtil derives from
 * the file size. Each chunk comes with the file offset just past it, so decryptStartPosition -
 * inputLength is the chunk's first offset. The Cipher keeps state between chunks, so chunks must
 * arrive in file order after construction or reset. In header mode, fillHeaderBuffer can install
 * the whole decrypted header. Header bytes are then copied from it instead of passing through the
 * Cipher, which lets them be read again out of order.
 */
package com.miui.gallery.secret;

import com.miui.gallery.util.CryptoUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class SecretDecryptCipher {
	public final byte[] mKey;
	public final ISecretCipher.CryptMode mDecryptMode;
    public final int mEncryptedHeaderSize;

    /**
     * Holds the whole decrypted header by reference once fillHeaderBuffer is called; while it is
     * null, header bytes go through mCipher.
     */
    public byte[] mDecryptedHeaderDataBuffer = null;

	public final long mFileSize;
	/**
	 * Replaced by reset(); if getCipher returns null, decrypt copies input unchanged.
	 */
	public Cipher mCipher;

	public SecretDecryptCipher(byte[] key, ISecretCipher.CryptMode decryptMode, long fileSize) {
		this.mKey = key;
		this.mCipher = CryptoUtil.getCipher(key, Cipher.DECRYPT_MODE);
		this.mDecryptMode = decryptMode;
		this.mFileSize = fileSize;
		this.mEncryptedHeaderSize = CryptoUtil.getEncryptedHeaderSize(fileSize);
	}

	public void fillHeaderBuffer(byte[] headerBuffer) {
		mDecryptedHeaderDataBuffer = headerBuffer;
	}

	/**
	 * A fresh Cipher drops any bytes buffered by earlier update calls; this is needed before
	 * decrypting again from offset 0.
	 */
	public void reset() {
		this.mCipher = CryptoUtil.getCipher(mKey, Cipher.DECRYPT_MODE);
	}

    public int getEncryptedHeaderSize() {
        return mEncryptedHeaderSize;
    }

	public ISecretCipher.CryptMode getDecryptMode() {
		return mDecryptMode;
	}

	/**
	 * Returns the number of bytes written to output, or -1 on failure.
	 */
	public int decrypt(byte[] input, int inputLength, long decryptStartPosition, byte[] output, int offset) {
        if (mCipher == null) {
            // just copy it
            System.arraycopy(input, 0, output, 0, inputLength);
            return inputLength;
        }
        if (mDecryptMode == ISecretCipher.CryptMode.FULL) {
            return decryptModeFull(input, inputLength, decryptStartPosition, output, offset);
        }
        return decryptModeHeader(input, inputLength, decryptStartPosition, output, offset);
	}

	/**
	 * FULL mode decrypts every byte, so chunk boundaries matter only for when the Cipher is
	 * finished.
	 */
	public final int decryptModeFull(byte[] input, int inputLength, long decryptStartPosition, byte[] output, int offset) {
		try {
			int length = -1;
            // inputLength -1 means no more input, so the Cipher flushes what it still buffers.
            if (inputLength == -1) {
                length = mCipher.doFinal(output, offset);
            } else if (decryptStartPosition == mFileSize) {
                // A chunk ending exactly at mFileSize is the last one, so doFinal completes it and
                // checks the padding.
                length = mCipher.doFinal(input, 0, inputLength, output, offset);
            } else {
                // update may return fewer bytes than given while a block is incomplete, holding
                // the rest for the next call.
                length = mCipher.update(input, 0, inputLength, output, offset);
            }
            return length;
		} catch (IllegalBlockSizeException e) {
			// Cipher failures are logged and turned into -1 instead of propagating.
			DefaultLogger.e("SecretDecryptCipher", "IllegalBlockSizeException");
			e.printStackTrace();
		} catch (BadPaddingException e) {
			DefaultLogger.e("SecretDecryptCipher", "BadPaddingException");
			e.printStackTrace();
		} catch (ShortBufferException e) {
			DefaultLogger.e("SecretDecryptCipher", "ShortBufferException");
			e.printStackTrace();
		}
		// catch exception will return -1
		return -1;
	}

	/**
	 * Handles a chunk by where it sits relative to mEncryptedHeaderSize: wholly after it, ending
	 * at it, ending before it, or straddling it.
	 */
	public final int decryptModeHeader(byte[] input, int inputLength, long decryptStartPosition, byte[] output, int offset) {
        if (inputLength == -1) {
            return -1;
        }
        // Despite its name, decryptEndPosition is the chunk's first file offset; for example, 100
        // bytes with decryptStartPosition 1100 start at 1000.
        long decryptEndPosition = decryptStartPosition - inputLength;
		try {
            if (decryptEndPosition >= mEncryptedHeaderSize) {
                // none encrypt data header, just copy it
                System.arraycopy(input, 0, output, 0, inputLength);
                return inputLength;
            }
            // The chunk ends exactly at the header end, so the Cipher is finished with doFinal.
            if (decryptStartPosition == mEncryptedHeaderSize) {
                if (mDecryptedHeaderDataBuffer == null) {
                    return mCipher.doFinal(input, 0, inputLength, output, offset);
                }
                // The buffer is indexed by file offset, which equals the position inside the
                // header because the header starts at offset 0.
                System.arraycopy(mDecryptedHeaderDataBuffer, (int) decryptEndPosition, output, 0, inputLength);
                return inputLength;
            }
            if (decryptStartPosition < mEncryptedHeaderSize) {
                if (mDecryptedHeaderDataBuffer == null) {
                    return mCipher.update(input, 0, inputLength, output, offset);
                }
                System.arraycopy(mDecryptedHeaderDataBuffer, (int) decryptEndPosition, output, 0, inputLength);
                return inputLength;
            }
            // data crosses the end of the encrypted header
            int encryptedLength = (int) (mEncryptedHeaderSize - decryptEndPosition);
            // If mEncryptedHeaderSize were 1024 and a 100-byte chunk covered offsets 1000 to 1099,
            // the first 24 bytes are header and are decrypted, and the other 76 are copied
            // unchanged right after them.
            int decryptLength;
            if (mDecryptedHeaderDataBuffer == null) {
                decryptLength = mCipher.doFinal(input, 0, encryptedLength, output, offset);
            } else {
                System.arraycopy(mDecryptedHeaderDataBuffer, (int) decryptEndPosition, output, 0, encryptedLength);
                decryptLength = encryptedLength;
            }
            System.arraycopy(input, encryptedLength, output, decryptLength + offset, inputLength - encryptedLength);
            // The decrypted and encrypted header lengths must match so that output offsets keep
            // lining up with file offsets; otherwise the chunk counts as failed.
            if (encryptedLength != decryptLength) {
                DefaultLogger.e("SecretDecryptCipher", "decrypt fail: encryptedLength[%d], decryptedLength[%d]", encryptedLength, decryptLength);
                return -1;
            }
            return inputLength;
		} catch (IllegalBlockSizeException e) {
			DefaultLogger.e("SecretDecryptCipher", "IllegalBlockSizeException");
			e.printStackTrace();
		} catch (BadPaddingException e) {
			DefaultLogger.e("SecretDecryptCipher", "BadPaddingException");
			e.printStackTrace();
		} catch (ShortBufferException e) {
			DefaultLogger.e("SecretDecryptCipher", "ShortBufferException");
			e.printStackTrace();
		}

        return -1;
	}
}
