/*
 * Wraps the category list. It starts empty, and setCategorias replaces the list reference outright
 * rather than copying into the old list.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Categorias implements Serializable {

	private static final long serialVersionUID = 2435030652121074531L;
	private ArrayList<Categoria> categorias = new ArrayList<Categoria>();

	public ArrayList<Categoria> getCategorias() {
		return categorias;
	}

	public void setCategorias(ArrayList<Categoria> categorias) {
		this.categorias = categorias;
	}

}
