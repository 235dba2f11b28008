/*
 * Wraps the highlight list. It starts empty, so an answer without the list gives zero highlights,
 * and setDestaques replaces the list reference outright.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Destaques implements Serializable {

	private static final long serialVersionUID = 805333255572105267L;
	private ArrayList<Destaque> destaques = new ArrayList<Destaque>();

	public ArrayList<Destaque> getDestaques() {
		return destaques;
	}

	public void setDestaques(ArrayList<Destaque> destaques) {
		this.destaques = destaques;
	}

}
