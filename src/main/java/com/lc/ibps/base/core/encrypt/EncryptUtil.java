/*
 * Hashes text with MD5 after encoding it as UTF-8.
 */
package com.lc.ibps.base.core.encrypt;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 加密工具
 */
public class EncryptUtil {

	/**
	 * MD5（十六进制小写）
	 */
	public static String encryptMd5(String str) {
		// The result is always 32 hex characters; a null str throws NullPointerException.
		return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
	}
}
