/*
 * Nested facet model. A Filtro holds Items, and each Item holds ItemFiltro values, each with a
 * name, a count and a ready URL. Both lists start null, so an answer without facets gives null
 * rather than an empty list.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Facets of a search: each Item is a facet (its nome is a natureza) holding the values found.
 * All three types are Serializable because ItemFiltro lists travel in a broadcast extra.
 */
public class Filtro implements Serializable {

	private static final long serialVersionUID = 1504657670949345629L;
	private ArrayList<Item> itens = null;

	public ArrayList<Item> getItens() {
		return itens;
	}

	public void setItens(ArrayList<Item> itens) {
		this.itens = itens;
	}

	/**
	 * Item and ItemFiltro are inner classes, so each one keeps a reference to its enclosing
	 * instance. Serialising an ItemFiltro list therefore also writes the enclosing Item and Filtro
	 * objects, which is why every level must stay Serializable.
	 */
	public class Item implements Serializable {

		private static final long serialVersionUID = -9180148817706812083L;
		private String nome = "";
		@SerializedName("item_filtro")
		private ArrayList<ItemFiltro> itemFiltro = null;

		public String getNome() {
			return nome;
		}

		public ArrayList<ItemFiltro> getItemFiltro() {
			return itemFiltro;
		}

		/**
		 * url is a complete first-page API URL (token, user, formato, quantidade=1, pagina=1),
		 * which the app uses as it is after rewriting quantidade and pagina.
		 */
		public class ItemFiltro implements Serializable {

			private static final long serialVersionUID = -229802352482046147L;
			private String nome = "";
			/**
			 * 0 when the answer leaves the count out.
			 */
			private int quantidade = 0;
			private String url = "";

			public String getNome() {
				return nome;
			}

			public int getQuantidade() {
				return quantidade;
			}

			public String getUrl() {
				return url;
			}

		}
	}

}
