/*
 * One item of the watched list, wrapping a single Midia that is null when the entry lacks it.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * A watched media; its progress travels inside the media.
 */
public class ProgressMidia implements Serializable {

	private static final long serialVersionUID = 5362616460508671091L;
	private Midia midia = null;

	public Midia getMidia() {
		return midia;
	}

}
