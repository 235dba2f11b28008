/*
 * An answer about one device that carries only an outcome and an error text. Either getter may
 * return null, so erro must be null-checked before its text is searched.
 */
package br.tv.horizonte.vod.padrao.android.vo;

/**
 * A device of the user. sucesso stays null when the answer does not carry it, which the players
 * take as registered; an erro containing "does not exist" means the device is not registered.
 */
public class Dispositivo {

	private Boolean sucesso = null;
	private String erro = null;

	public Boolean getSucesso() {
		return sucesso;
	}

	public String getErro() {
		return erro;
	}

}
