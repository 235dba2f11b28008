/*
 * Two read-only strings, null until filled from parsed data, since no setters exist.
 */
package br.tv.horizonte.vod.padrao.android.vo;

/**
 * The application's own API credential, sent as token and user with every call.
 */
public class TokenUser {

	private String token = null;
	private String user = null;

	public String getToken() {
		return token;
	}

	public String getUser() {
		return user;
	}

}
