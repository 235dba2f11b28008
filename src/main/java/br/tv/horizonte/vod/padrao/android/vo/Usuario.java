/*
 * Signed-in state read from the vod_ keys. login fills all five fields at once, and logout clears
 * only success, vodUser and vodToken.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. Long.MIN_VALUE in vodUser marks nobody signed in. logout keeps autorizador
 * and username, as VodApplication.destruirUsuario does in the preferences.
 */
public class Usuario {

	private boolean success = false;
	@SerializedName("vod_user")
	private long vodUser = Long.MIN_VALUE;
	@SerializedName("vod_token")
	private String vodToken = null;
	@SerializedName("vod_autorizador")
	private String vodAutorizador = null;
	@SerializedName("vod_username")
	private String vodUsername = null;

	/**
	 * Sets success to true together with the ids, so getSuccess alone tells a filled Usuario from
	 * an empty one.
	 */
	public void login(long vodUser, String vodToken, String vodAutorizador, String vodUsername) {
		this.success = true;
		this.vodUser = vodUser;
		this.vodToken = vodToken;
		this.vodAutorizador = vodAutorizador;
		this.vodUsername = vodUsername;
	}

	/**
	 * After logout, getVodUser returns Long.MIN_VALUE again and getVodToken returns null. A later
	 * sentinel check therefore sees nobody signed in, while the remembered autorizador and
	 * username stay readable for the next sign-in.
	 */
	public void logout() {
		this.success = false;
		this.vodUser = Long.MIN_VALUE;
		this.vodToken = null;
	}

	public boolean getSuccess() {
		return success;
	}

	public long getVodUser() {
		return vodUser;
	}

	public String getVodToken() {
		return vodToken;
	}

	public String getVodAutorizador() {
		return vodAutorizador;
	}

	public void setVodAutorizador(String vodAutorizador) {
		this.vodAutorizador = vodAutorizador;
	}

	public String getVodUsername() {
		return vodUsername;
	}

	public void setVodUsername(String vodUsername) {
		this.vodUsername = vodUsername;
	}

}
