/*
 * One page of media plus its paging data. Both start non-null, so an answer that lacks either
 * gives an empty list or registros 0 instead of null.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of media. registros is the total number of media over all pages; the lists page on
 * while fewer rows are shown.
 */
public class Midias implements Serializable {

	private static final long serialVersionUID = 6420977942938293881L;
	private ArrayList<Midia> midias = new ArrayList<Midia>();
	private Paginacao paginacao = new Paginacao();

	public ArrayList<Midia> getMidias() {
		return midias;
	}

	public Paginacao getPaginacao() {
		return paginacao;
	}

	public class Paginacao implements Serializable {

		private static final long serialVersionUID = -3216314487786824881L;
		/**
		 * Example: registros 45 with pages of 20 takes three requests, and the last one returns 5
		 * rows.
		 */
		private int registros = 0;

		public int getRegistros() {
			return registros;
		}

	}

}
