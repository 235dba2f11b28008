/*
 * A person entry: key, display name, slug, photo and an int midias. Each field falls back to empty
 * or 0 when the answer leaves it out.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

public class Pessoa implements Serializable {

	private static final long serialVersionUID = -107344807730807815L;
	private String key = "";
	private String nome = "";
	private String slug = "";
	private String foto = "";
	private int midias = 0;

	public String getKey() {
		return key;
	}

	public String getNome() {
		return nome;
	}

	public String getSlug() {
		return slug;
	}

	public String getFoto() {
		return foto;
	}

	public int getMidias() {
		return midias;
	}

}
