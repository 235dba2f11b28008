/*
 * Wraps DigestUtils.md5Hex from commons-codec to give the MD5 of a string as text.
 */
package br.tv.horizonte.vod.padrao.android.common;

import org.apache.commons.codec.digest.DigestUtils;

public class JavaMD5Hash {

	/**
	 * MD5 do texto (UTF-8) em hexadecimal minúsculo.
	 */
	public static String md5(String texto) {
		return DigestUtils.md5Hex(texto);
	}

}
