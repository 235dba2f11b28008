/*
 * One highlight entry. It pairs a title, a description and two images, imagem and imagem_mobile,
 * with the Midia it opens. Every string starts empty and midia starts null.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * numero is not read from the data: DestaquesTask numbers the kept highlights from 1.
 */
public class Destaque implements Serializable {

	private static final long serialVersionUID = 3345486827609380141L;
	private String titulo = "";
	private String descricao = "";
	private String imagem = "";
	private String imagem_mobile = "";
	private Midia midia = null;
	/**
	 * A boxed Long, so a highlight that has not been numbered reads as null, which no assigned
	 * number can be.
	 */
	private Long numero = null;

	public String getTitulo() {
		return titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getImagem() {
		return imagem;
	}

	public String getImagem_mobile() {
		return imagem_mobile;
	}

	public Midia getMidia() {
		return midia;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

}
