package com.miui.gallery.secret;

/**
 * Selects how much of a file the cipher decrypts: all of it, or only the header.
 */
public enum ISecretCipher$CryptMode {
	FULL,		// 全文加密
	HEADER		// 头部加密
}
