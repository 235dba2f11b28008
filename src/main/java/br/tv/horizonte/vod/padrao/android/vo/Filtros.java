/*
 * Wraps the facets under the filtros key. The wrapped Filtro is null when the answer has none.
 */
package br.tv.horizonte.vod.padrao.android.vo;

public class Filtros {

	private Filtro filtros = null;

	public Filtro getFiltros() {
		return filtros;
	}

}
