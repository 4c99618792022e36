/*
 * Wraps a FileChannel so that reads return decrypted bytes, passing each chunk to a
 * SecretDecryptCipher together with the delegate's position after the read. The delegate owns the
 * position. Moving it also moves the cipher state, either by resetting it for offset 0 or by
 * decrypting and discarding every byte up to the target, because the cipher can only work in
 * sequence. In header mode the constructor decrypts the whole header once and hands it to the
 * cipher, so later header reads are served from that copy. Writes, transfers, mapping and locking
 * go straight to the delegate and see the stored bytes without decryption.
 */
package com.miui.gallery.secret;

import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class SecretDecryptFileChannelWrapper extends FileChannel {
	public final FileChannel mDelegateChannel;
	public final SecretDecryptCipher mDecryptCipher;

	public SecretDecryptFileChannelWrapper(FileChannel delegateChannel, SecretDecryptCipher decryptCipher) {
        this.mDelegateChannel = delegateChannel;
        this.mDecryptCipher = decryptCipher;
        // Needs both fields set first; when it completes, the delegate is back at position 0.
        fillCipherHeaderBuffer();
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		// read encrypted data
		int dstLength = dst.remaining();
		// Reads at most dst.remaining() bytes; the delegate may return fewer, and only those reach
		// the cipher.
		byte[] encryptedData = new byte[dstLength];
		int encryptedDataLength = mDelegateChannel.read(ByteBuffer.wrap(encryptedData));
		if (encryptedDataLength == -1) {
			return -1;
		}
		byte[] decryptedData = new byte[encryptedDataLength];
		// position() now lies just past the chunk, which is the offset the cipher expects. In FULL
		// mode the cipher may hold back part of a block, so fewer bytes than were read can come
		// back.
		int decryptedDataLength = mDecryptCipher.decrypt(encryptedData, encryptedDataLength, position(), decryptedData, 0);
		// A decryption failure is reported to the caller as end of stream.
		if (decryptedDataLength == -1) {
			DefaultLogger.e("SecretDecryptFileChannelWrapper", "decrypt fail");
			return -1;
		}
		dst.put(decryptedData, 0, decryptedDataLength);
		return decryptedDataLength;
	}

	@Override
	public int read(ByteBuffer dst, long position) throws IOException {
		// Offsets at or past the end read as end of stream without moving anything.
		if (position >= size()) {
			return -1;
		}
		// Restoring the old position re-seeks the cipher too, so a positional read costs two seeks
		// on top of the read itself.
		long oldPosition = position();
		try {
			position(position);
			return read(dst);
		} finally {
			position(oldPosition);
		}
	}

	@Override
	public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
		DefaultLogger.d("SecretDecryptFileChannelWrapper", "read(ByteBuffer[] dsts, int offset, int length)");
		return 0;
	}

	@Override
	public long position() throws IOException {
		return mDelegateChannel.position();
	}

	@Override
	public FileChannel position(long newPosition) throws IOException {
		// The cipher state already matches the current position, so there is nothing to redo.
		if (this.position() == newPosition) {
			return this;
		}
		// reset方法不会修改FileChannel的position
		if (newPosition == 0) {
			mDecryptCipher.reset();
		} else {
            // Replays the cipher up to newPosition; the replay's reads also move the delegate
            // there.
            seekCipherToPosition(newPosition);
		}
		// Sets the delegate explicitly; for offset 0 this is the only move made.
		mDelegateChannel.position(newPosition);
		return this;
	}

	/**
	 * Cipher state cannot be rewound, so a backward move restarts from offset 0, while a forward
	 * move only feeds the gap.
	 */
	public final void seekCipherToPosition(long newPosition) throws IOException {
        if (newPosition == this.position()) {
            return;
        }
        if (newPosition < this.position()) {
            // seek from 0 to newPosition
            seekCipherFromHead(newPosition);
        } else {
            // seek from this.position() to newPosition
            seekToLargerPosition(newPosition);
        }
    }

    /**
     * Decrypts bytes 0 to newPosition into a scratch buffer that is discarded, in chunks of at
     * most 4096 bytes; for example, newPosition 10000 reads 4096, 4096 and 1808 bytes.
     */
    public final void seekCipherFromHead(long newPosition) throws IOException {
        int bufferSize = 4096;
        mDecryptCipher.reset();
        mDelegateChannel.position(0);
        if (newPosition <= bufferSize) {
            byte[] encryptedData = new byte[(int) newPosition];
            byte[] decryptedData = new byte[(int) newPosition];
            int readLength = mDelegateChannel.read(ByteBuffer.wrap(encryptedData));
            // Passes the delegate position after the read, as read(ByteBuffer) does, so
            // header-mode boundaries are handled the same way as in a normal read.
            mDecryptCipher.decrypt(encryptedData, readLength, mDelegateChannel.position(), decryptedData, 0);
        } else {
            byte[] encryptedData = new byte[bufferSize];
            byte[] decryptedData = new byte[bufferSize];
            int needReadLength = bufferSize;
            int readLength;
            long remain = newPosition;
            while (remain > 0) {
                if (remain > bufferSize) {
                    needReadLength = bufferSize;
                } else {
                    needReadLength = (int) remain;
                }
                if (needReadLength != bufferSize) {
                    // Only the last, shorter chunk gets a smaller array, so reading never
                    // overshoots the target.
                    encryptedData = new byte[needReadLength];
                }
                readLength = mDelegateChannel.read(ByteBuffer.wrap(encryptedData));
                mDecryptCipher.decrypt(encryptedData, readLength, mDelegateChannel.position(), decryptedData, 0);
                // remain drops by the bytes actually read, so short reads from the delegate just
                // add iterations.
                remain -= readLength;
            }
        }
    }

    /**
     * Same chunking as seekCipherFromHead, but starts at the current position; for example, moving
     * from 1000 to 6000 reads 4096 and then 904 bytes.
     */
    public final void seekToLargerPosition(long newPosition) throws IOException {
        if (newPosition == this.position()) {
            return;
        }
        long needSkipLength = newPosition - this.position();
        // Backward moves go to seekCipherFromHead, so a negative gap is rejected with an
        // IOException.
        if (needSkipLength < 0) {
            throw new IOException("error position");
        }
        int bufferSize = 4096;
        if (needSkipLength <= bufferSize) {
            byte[] encryptedData = new byte[(int) needSkipLength];
            byte[] decryptedData = new byte[(int) needSkipLength];
            int readLength = mDelegateChannel.read(ByteBuffer.wrap(encryptedData));
            mDecryptCipher.decrypt(encryptedData, readLength, mDelegateChannel.position(), decryptedData, 0);
        } else {
            byte[] encryptedData = new byte[bufferSize];
            byte[] decryptedData = new byte[bufferSize];

            int needReadLength = bufferSize;
            int readLength;
            long remain = needSkipLength;
            while (remain > 0) {
                if (remain > bufferSize) {
                    needReadLength = bufferSize;
                } else {
                    needReadLength = (int) remain;
                }
                if (needReadLength != bufferSize) {
                    encryptedData = new byte[needReadLength];
                }
                readLength = mDelegateChannel.read(ByteBuffer.wrap(encryptedData));
                mDecryptCipher.decrypt(encryptedData, readLength, mDelegateChannel.position(), decryptedData, 0);
                remain -= readLength;
            }
        }
    }

    /**
     * Reads the first getEncryptedHeaderSize() bytes from offset 0; the delegate position then
     * equals the header size, so the cipher finishes them with doFinal.
     */
    public final void fillCipherHeaderBuffer() {
        if (mDecryptCipher.getDecryptMode() != ISecretCipher.CryptMode.HEADER) {
            return;
        }
        try {
            mDelegateChannel.position(0);
            byte[] encryptedData = new byte[mDecryptCipher.getEncryptedHeaderSize()];
            byte[] decryptedData = new byte[mDecryptCipher.getEncryptedHeaderSize()];
            int readLength = mDelegateChannel.read(ByteBuffer.wrap(encryptedData));
            int decryptedLength = mDecryptCipher.decrypt(encryptedData, readLength, mDelegateChannel.position(), decryptedData, 0);

            // That decrypt used up the cipher, so a fresh one is needed for later reads in
            // sequence.
            mDecryptCipher.reset();
            // If decryption fails, the buffer stays null and header reads keep going through the
            // cipher.
            if (decryptedLength != -1) {
                mDecryptCipher.fillHeaderBuffer(decryptedData);
            }
            mDelegateChannel.position(0);
        } catch (Exception e) {
            // Errors are only printed; the wrapper is still built, just without a header buffer.
            e.printStackTrace();
        }
    }

	@Override
	public long size() throws IOException {
		return mDelegateChannel.size();
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
        // Writes bypass the cipher and store src as given.
        return mDelegateChannel.write(src);
	}

	@Override
	public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
        return mDelegateChannel.write(srcs, offset, length);
	}

	@Override
	public FileChannel truncate(long size) throws IOException {
        mDelegateChannel.truncate(size);
		return this;
	}

	@Override
	public void force(boolean metaData) throws IOException {
        mDelegateChannel.force(metaData);
	}

	@Override
	public long transferTo(long position, long count, WritableByteChannel target) throws IOException {
		// Transfers use the delegate directly, so they move stored bytes rather than decrypted
		// ones.
		return mDelegateChannel.transferTo(position, count, target);
	}

	@Override
	public long transferFrom(ReadableByteChannel src, long position, long count) throws IOException {
		return mDelegateChannel.transferFrom(src, position, count);
	}

	@Override
	public int write(ByteBuffer src, long position) throws IOException {
		return mDelegateChannel.write(src, position);
	}

	@Override
	public MappedByteBuffer map(MapMode mode, long position, long size) throws IOException {
		// Mapped contents are the stored bytes, not decrypted ones.
		return mDelegateChannel.map(mode, position, size);
	}

	@Override
	public FileLock lock(long position, long size, boolean shared) throws IOException {
		return mDelegateChannel.lock(position, size, shared);
	}

	@Override
	public FileLock tryLock(long position, long size, boolean shared) throws IOException {
		return mDelegateChannel.tryLock(position, size, shared);
	}

	@Override
	public void implCloseChannel() throws IOException {
        // Closing the wrapper closes the delegate.
        mDelegateChannel.close();
	}
}
