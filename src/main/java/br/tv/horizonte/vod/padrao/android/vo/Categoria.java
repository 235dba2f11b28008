/*
 * One node of the category tree. Each Categoria carries its sub-categories in temasFilhos, read
 * from the "temas_filhos" key, so the whole tree arrives nested in one answer.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Categoria implements Serializable {

	private static final long serialVersionUID = 4483597287375360428L;
	private String key = "";
	private String titulo = "";
	private String slug = "";
	private String imagem = "";
	private String modelo = "";
	/**
	 * Plain ints, so a count the answer leaves out reads as 0.
	 */
	private int filhos = 0;
	private int midias = 0;
	/**
	 * Starts as an empty list, so a category without the key is a leaf with no children rather
	 * than null.
	 */
	@SerializedName("temas_filhos")
	private ArrayList<Categoria> temasFilhos = new ArrayList<Categoria>();

	public String getKey() {
		return key;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getSlug() {
		return slug;
	}

	public String getImagem() {
		return imagem;
	}

	public String getModelo() {
		return modelo;
	}

	public int getFilhos() {
		return filhos;
	}

	public int getMidias() {
		return midias;
	}

	public ArrayList<Categoria> getTemasFilhos() {
		return temasFilhos;
	}

}
