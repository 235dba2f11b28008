/*
 * Holds the outcome flags of a call. Each flag starts false and motivo starts empty, so an answer
 * that leaves a field out reads as a failure with no reason, never as null. Only resultado has a
 * setter, so code can change the favourite state of an instance it already holds.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * Answer of the calls that only report an outcome. The auth token check answers "success", the
 * other calls "sucesso"; "resultado" says whether a media is a favourite.
 */
public class ApiSuccessCheck implements Serializable {

	private static final long serialVersionUID = -6997188943455696205L;
	private boolean success = false;
	private boolean sucesso = false;
	private boolean resultado = false;
	private String motivo = "";

	public boolean getSuccess() {
		return success;
	}

	public boolean getSucesso() {
		return sucesso;
	}

	public boolean getResultado() {
		return resultado;
	}

	public void setResultado(boolean resultado) {
		this.resultado = resultado;
	}

	public String getMotivo() {
		return motivo;
	}

}
