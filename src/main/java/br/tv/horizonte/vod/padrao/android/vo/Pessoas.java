/*
 * Wraps the list of people. It starts empty, and setPessoas replaces the list reference rather
 * than copying into the old list.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Pessoas implements Serializable {

	private static final long serialVersionUID = 8568165637754712481L;
	private ArrayList<Pessoa> pessoas = new ArrayList<Pessoa>();

	public ArrayList<Pessoa> getPessoas() {
		return pessoas;
	}

	public void setPessoas(ArrayList<Pessoa> pessoas) {
		this.pessoas = pessoas;
	}

}
