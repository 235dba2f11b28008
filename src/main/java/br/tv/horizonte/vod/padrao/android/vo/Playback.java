/*
 * Serializable playback record filled from JSON by Gson, holding titles, image, duration, an
 * authorization flag with a motivo string, progress, and nested videos, legenda, audio and vinheta
 * objects. Its nested types share names with those in Midia but are separate classes, and some
 * have a different shape: Videos here holds four Video entries, each with dublado and original
 * strings, instead of quality profiles.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Playback implements Serializable {

	private static final long serialVersionUID = 1133379606143433335L;
	@SerializedName("titulo_original")
	private String tituloOriginal = "";
	/**
	 * Nested objects start null and stay null unless set, while the text fields start as "".
	 */
	private Videos videos = null;
	private String imagem = "";
	private String duracao = "";
	private Legenda legenda = null;
	/**
	 * Boxed Boolean defaulting to false; a stored null makes unboxing throw NullPointerException.
	 * motivo is a separate string that is "" unless set.
	 */
	private Boolean autorizado = false;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative number, so an unset
	 * progresso is above 0 but below any ordinary progress value, and a test such as progresso > 0
	 * is true for it.
	 */
	private double progresso = Double.MIN_VALUE;
	private String titulo = "";
	private Audio audio = null;
	private String motivo = "";
	private Vinheta vinheta = null;

	public String getTituloOriginal() {
		return tituloOriginal;
	}

	public void setTituloOriginal(String tituloOriginal) {
		this.tituloOriginal = tituloOriginal;
	}

	public Videos getVideos() {
		return videos;
	}

	public void setVideos(Videos videos) {
		this.videos = videos;
	}

	public String getImagem() {
		return imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public String getDuracao() {
		return duracao;
	}

	public void setDuracao(String duracao) {
		this.duracao = duracao;
	}

	public Legenda getLegenda() {
		return legenda;
	}

	public void setLegenda(Legenda legenda) {
		this.legenda = legenda;
	}

	public Boolean getAutorizado() {
		return autorizado;
	}

	public void setAutorizado(Boolean autorizado) {
		this.autorizado = autorizado;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public double getProgresso() {
		return progresso;
	}

	public void setProgresso(double progresso) {
		this.progresso = progresso;
	}

	public Vinheta getVinheta() {
		return vinheta;
	}

	public void setVinheta(Vinheta vinheta) {
		this.vinheta = vinheta;
	}

	/**
	 * Four stream slots, each null unless present, with no fallback from one to another.
	 */
	public class Videos implements Serializable {

		private static final long serialVersionUID = 4231764937193270943L;
		private Video ss = null;
		private Video hls = null;
		private Video globovideosurl = null;
		private Video globovideos = null;

		public Video getHls() {
			return hls;
		}

		public void setHls(Video hls) {
			this.hls = hls;
		}

		public Video getSs() {
			return ss;
		}

		public void setSs(Video ss) {
			this.ss = ss;
		}

		public Video getGlobovideosurl() {
			return globovideosurl;
		}

		public void setGlobovideosurl(Video globovideosurl) {
			this.globovideosurl = globovideosurl;
		}

		public Video getGlobovideos() {
			return globovideos;
		}

		public void setGlobovideos(Video globovideos) {
			this.globovideos = globovideos;
		}

		/**
		 * Two strings per stream, dublado and original, both "" by default; choosing between them
		 * is left to the caller.
		 */
		public class Video implements Serializable {
			private static final long serialVersionUID = -6034380632312835295L;
			private String dublado = "";
			private String original = "";

			public String getDublado() {
				return dublado;
			}

			public void setDublado(String dublado) {
				this.dublado = dublado;
			}

			public String getOriginal() {
				return original;
			}

			public void setOriginal(String original) {
				this.original = original;
			}

		}
	}

	/**
	 * Same three fields as Midia.Legenda but a distinct type, so an instance of one cannot be
	 * assigned to the other.
	 */
	public class Legenda implements Serializable {

		private static final long serialVersionUID = -5003840666855585347L;
		private String xml = "";
		private String srt = "";
		private String ttml = "";

		public String getXml() {
			return xml;
		}

		public void setXml(String xml) {
			this.xml = xml;
		}

		public String getSrt() {
			return srt;
		}

		public void setSrt(String srt) {
			this.srt = srt;
		}

		public String getTtml() {
			return ttml;
		}

		public void setTtml(String ttml) {
			this.ttml = ttml;
		}

	}

	/**
	 * Fields match Midia.Audio, with dublado and original starting at Integer.MIN_VALUE to mark
	 * unset, but the two types are not interchangeable.
	 */
	public class Audio implements Serializable {

		private static final long serialVersionUID = 5826775800957604197L;
		private String parametro = "";
		private int dublado = Integer.MIN_VALUE;
		private int original = Integer.MIN_VALUE;
		private String tipo = "";

		public String getParametro() {
			return parametro;
		}

		public void setParametro(String parametro) {
			this.parametro = parametro;
		}

		public int getDublado() {
			return dublado;
		}

		public void setDublado(int dublado) {
			this.dublado = dublado;
		}

		public int getOriginal() {
			return original;
		}

		public void setOriginal(int original) {
			this.original = original;
		}

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

	}

	/**
	 * Two slots, ss and hls, each holding a TipoVinheta or null when absent.
	 */
	public class Vinheta implements Serializable {

		private static final long serialVersionUID = -5356371238195425940L;
		private TipoVinheta ss = null;
		private TipoVinheta hls = null;

		public TipoVinheta getSs() {
			return ss;
		}

		public void setSs(TipoVinheta ss) {
			this.ss = ss;
		}

		public TipoVinheta getHls() {
			return hls;
		}

		public void setHls(TipoVinheta hls) {
			this.hls = hls;
		}

		/**
		 * Wraps one url string, "" by default; as a non-static inner class it keeps a reference to
		 * its enclosing Vinheta.
		 */
		public class TipoVinheta implements Serializable {

			private static final long serialVersionUID = 2305093278137309745L;
			private String url = "";

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

		}
	}

}
