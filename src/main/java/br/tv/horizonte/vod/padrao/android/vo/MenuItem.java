/*
 * A slide-menu row: a label, a grouping flag and one action. Which action it carries is fixed by
 * the constructor used.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import android.content.Intent;

/**
 * An entry of the slide menu. It either opens an Intent or names a resource that
 * SlideMenuFragment handles itself (logout, destaques, ao vivo); the other one stays null.
 */
public class MenuItem {

	private String texto = null;
	private Boolean agrupador = false;
	private Intent intent = null;
	private String resource = null;

	/**
	 * A call passing a bare null as the third argument is ambiguous between the two constructors
	 * and needs a cast to Intent or String.
	 */
	public MenuItem(String texto, Boolean agrupador, Intent intent) {
		super();
		this.texto = texto;
		this.agrupador = agrupador;
		this.intent = intent;
	}

	public MenuItem(String texto, Boolean agrupador, String resource) {
		super();
		this.texto = texto;
		this.agrupador = agrupador;
		this.resource = resource;
	}

	public String getTexto() {
		return texto;
	}

	/**
	 * Returns the boxed Boolean exactly as it was given. If a constructor received null here,
	 * testing it in an if unboxes null and throws a NullPointerException.
	 */
	public Boolean isAgrupador() {
		return agrupador;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getResource() {
		return resource;
	}

}
