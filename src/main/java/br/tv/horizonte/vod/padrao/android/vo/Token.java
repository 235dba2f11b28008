/*
 * Sign-in answer: success stays false, accessToken null and expiresIn 0 when absent. Example:
 * expiresIn 3600 means the token lasts one hour from the answer.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Access token of a sign-in. expiresIn is in seconds.
 */
public class Token {

	private boolean success = false;
	@SerializedName("access_token")
	private String accessToken = null;
	@SerializedName("expires_in")
	private long expiresIn = 0;

	public boolean isSuccess() {
		return success;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

}
