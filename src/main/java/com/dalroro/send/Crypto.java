/*
 * Returns the lowercase hex MD5 of a string, via commons-codec.
 */
package com.dalroro.send;

import org.apache.commons.codec.digest.DigestUtils;

public class Crypto {
	public static String MD5(String text) {
		return DigestUtils.md5Hex(text);
	}
}
