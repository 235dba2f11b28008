/*
 * Reads and writes typed values in the private preferences file VodPrefs, under the key constants
 * declared here. No state is kept: every call takes a Context and opens the file again, and every
 * write is committed at once.
 */
package br.tv.horizonte.vod.padrao.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferências da aplicação: o último JSON do ao vivo e seu MD5, se há ao vivo, e o token de
 * acesso do usuário com sua expiração (em milissegundos desde a época).
 */
public class AppPrefs {

	public static final String AO_VIVO = "aoVivo";
	public static final String AO_VIVO_MD5 = "aoVivoMd5";
	public static final String TEM_AO_VIVO = "temAoVivo";
	public static final String TOKEN_CODIGO = "tokenCodigo";
	public static final String TOKEN_EXPIRACAO = "tokenExpiracao";
	private static final String ARQUIVO = "VodPrefs";

	/**
	 * The Context is not kept; each method below takes its own.
	 */
	public AppPrefs(Context context) {
		super();
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
	}

	public String getString(Context context, String key) {
		// A missing key gives null here, false from getBoolean and 0 from getLong; contains is the
		// only way to tell "absent" from a stored default value.
		return getPrefs(context).getString(key, null);
	}

	public void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public boolean getBoolean(Context context, String key) {
		// Reading a key stored under another type throws ClassCastException, as SharedPreferences
		// does.
		return getPrefs(context).getBoolean(key, false);
	}

	public void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public long getLong(Context context, String key) {
		return getPrefs(context).getLong(key, 0);
	}

	public void putLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public boolean contains(Context context, String key) {
		return getPrefs(context).contains(key);
	}

	public void remove(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

}
