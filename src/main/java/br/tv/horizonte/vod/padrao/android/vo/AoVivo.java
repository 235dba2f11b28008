/*
 * Serializable holder that Gson fills from JSON with two lists: agendados of Evento and aovivo of
 * EventoAoVivo. Both nested types carry a media list, data, nome, an id and a url, and differ only
 * in the JSON key their id is read from.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AoVivo implements Serializable{

	private static final long serialVersionUID = 1527248667204952780L;
	private ArrayList<Evento> agendados = null;
	private ArrayList<EventoAoVivo> aovivo = null;

	public ArrayList<Evento> getAgendados() {
		return agendados;
	}

	public void setAgendados(ArrayList<Evento> agendados) {
		this.agendados = agendados;
	}

	public ArrayList<EventoAoVivo> getAovivo() {
		return aovivo;
	}

	public void setAovivo(ArrayList<EventoAoVivo> aovivo) {
		this.aovivo = aovivo;
	}
	
	/**
	 * True whenever the list is non-null, even when it is empty; it stays null, and this gives
	 * false, until something assigns it.
	 */
	public boolean hasAoVivo() {
		return (aovivo != null);
	}

	/**
	 * Non-static inner class: each instance refers to an enclosing AoVivo, so code outside needs
	 * aoVivo.new Evento() to build one.
	 */
	public class Evento implements Serializable{

		private static final long serialVersionUID = 7042733204284737402L;
		private ArrayList<Midia> midias = null;
		private String data = null;
		private String nome = null;
		/**
		 * Read from the JSON key "id", whereas EventoAoVivo reads its idMidia from "id_midia".
		 */
		@SerializedName("id")
		private String idMidia = null;
		private String url = null;

		public ArrayList<Midia> getMidias() {
			// A null list yields a fresh empty list that is not stored, so items added to it are
			// lost; use setMidias to keep a list.
			return (midias == null) ? new ArrayList<Midia>() : midias;
		}

		public void setMidias(ArrayList<Midia> midias) {
			this.midias = midias;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getIdMidia() {
			return idMidia;
		}

		public void setIdMidia(String idMidia) {
			this.idMidia = idMidia;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public class EventoAoVivo implements Serializable{

		private static final long serialVersionUID = 101415899507919787L;
		private ArrayList<Midia> midias = null;
		private String data = null;
		private String nome = null;
		@SerializedName("id_midia")
		private String idMidia = null;
		private String url = null;

		public ArrayList<Midia> getMidias() {
			return (midias == null) ? new ArrayList<Midia>() : midias;
		}

		public void setMidias(ArrayList<Midia> midias) {
			this.midias = midias;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getIdMidia() {
			return idMidia;
		}

		public void setIdMidia(String idMidia) {
			this.idMidia = idMidia;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
