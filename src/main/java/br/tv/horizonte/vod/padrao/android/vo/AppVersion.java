/*
 * Holds the three strings exactly as the constructor receives them, with no setters, so an
 * AppVersion never changes after it is built. Nulls are not checked, so getVersao and getNivel can
 * return null.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * Built by AppVersionTask from the version service. A nivel of "crítica" marks a mandatory update.
 */
public class AppVersion implements Serializable {

	private static final long serialVersionUID = 7583290646903301796L;
	private String versao = "";
	private String nivel = "";
	private String mensagem = "";

	public AppVersion(String versao, String nivel, String mensagem) {
		super();
		this.versao = versao;
		this.nivel = nivel;
		this.mensagem = mensagem;
	}

	public String getVersao() {
		return versao;
	}

	public String getNivel() {
		return nivel;
	}

}
