/*
 * Turns free text into a URL slug: accented vowels, ç and ñ fold to ASCII letters, & becomes e,
 * and punctuation and spaces become dashes, then the result is lowercased.
 */
package br.tv.horizonte.vod.padrao.android.common;

import java.util.Locale;

public class StringCommon {
		
	/**
	 * Runs of dashes are not merged, and lowercasing uses the default locale; for example, "Ação
	 * Já!" becomes "acao-ja-".
	 */
	public static String toSlug(String texto) {
		return texto.replaceAll("[ÃÂÀÁÄãâàáä]", "a").replaceAll("[ÊÈÉËêèéë&]", "e").replaceAll("[ÎÌÍÏîìíï]", "i").replaceAll("[ÕÔÒÓÖõôòóö]", "o").replaceAll("[ÛÙÚÜûúùü]", "u").replaceAll("[Çç]", "c").replaceAll("[Ññ]", "n")
				.replaceAll("!", "-").replaceAll("[\\´\\`\\?!\\@\\#\\$\\%\\¨\\*]", "-").replaceAll("[\\(\\)\\=\\{\\}\\[\\]\\~\\^]", "-").replaceAll("[\\.\\;\\_\\+\\'\\ª\\º\\:\\;\\/]", "-")
				.replaceAll(" ", "-").trim().toLowerCase(Locale.getDefault());
	}
}
