/*
 * Profile answer. Unlike most value classes here, every field starts null, so each getter can
 * return null when the answer leaves that field out. The Twitter pair is set only as a whole,
 * through setTwitter.
 */
package br.tv.horizonte.vod.padrao.android.vo;

/**
 * Profile of the logged-in user. sucesso stays null when the answer does not carry it.
 */
public class DadosUsuario {

	private Boolean sucesso = null;
	private String erro = null;
	private String nome = null;
	private String email = null;
	private String facebook = null;
	private Twitter twitter = null;

	public Boolean getSucesso() {
		return sucesso;
	}

	public String getErro() {
		return erro;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setTwitter(Twitter twitter) {
		this.twitter = twitter;
	}

	/**
	 * An inner (non-static) class, so a Twitter can only be built through an enclosing instance,
	 * as in dados.new Twitter(secret, key).
	 */
	public class Twitter {

		private String secret = null;
		private String key = null;

		public Twitter(String secret, String key) {
			super();
			this.secret = secret;
			this.key = key;
		}

	}

}
