package com.miui.gallery.secret;

/**
 * The secret album's ciphers (joined from the decompiler's split file ISecretCipher$CryptMode).
 */
public interface ISecretCipher {

    /**
     * Selects how much of a file the cipher decrypts: all of it, or only the header.
     */
    enum CryptMode {
        FULL,		// 全文加密
        HEADER		// 头部加密
    }
}
