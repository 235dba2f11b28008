/*
 * Holds one progress answer. Its setters also let code fill a Progress itself rather than parse
 * it.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * How much of a media the user has watched. resultado is a percentage; Double.MIN_VALUE marks it
 * as unset. data is the last time watched, "yyyy-MM-dd hh:mm:ss".
 */
public class Progress implements Serializable {

	private static final long serialVersionUID = 183433699907602433L;
	private boolean sucesso = false;
	/**
	 * Example: 37.5 means 37.5 percent watched. A value still equal to Double.MIN_VALUE was never
	 * set, so compare with that constant, not with 0.
	 */
	private double resultado = Double.MIN_VALUE;
	private String data = "";

	public boolean getSucesso() {
		return sucesso;
	}

	public void setSucesso(boolean sucesso) {
		this.sucesso = sucesso;
	}

	public double getResultado() {
		return resultado;
	}

	public void setResultado(double resultado) {
		this.resultado = resultado;
	}

	public String getData() {
		return data;
	}

}
