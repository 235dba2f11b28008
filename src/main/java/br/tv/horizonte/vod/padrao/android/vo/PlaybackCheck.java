/*
 * Both fields default to not authorised with an empty motivo, so an answer lacking autorizado
 * reads as a refusal.
 */
package br.tv.horizonte.vod.padrao.android.vo;

/**
 * Answer of the periodic playback validation. motivo tells why playback is not authorised.
 */
public class PlaybackCheck {

	private boolean autorizado = false;
	private String motivo = "";

	public boolean getAutorizado() {
		return autorizado;
	}

	public String getMotivo() {
		return motivo;
	}

}
