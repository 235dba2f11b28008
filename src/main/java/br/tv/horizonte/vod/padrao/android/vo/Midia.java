/*
 * Serializable media record filled from JSON by Gson, with @SerializedName mapping snake_case keys
 * onto camelCase fields. Scalar fields start at sentinels or empty strings, while nested objects
 * and lists start null, so callers must check those before use. Nested non-static classes model
 * validity periods, age rating, audio, subtitles, stream profiles per format, metrics and person
 * photos, and each instance holds a reference to its enclosing Midia. getNoFotoPessoa picks a
 * photo set by category from one of the two photo lists.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Midia implements Serializable {

	private static final long serialVersionUID = -2497154646622567524L;
	/**
	 * label has no initializer, unlike the other text fields, so getLabel returns null until it is
	 * set.
	 */
	private String label;
	/**
	 * Long.MIN_VALUE marks an id that was never set, so it can be told apart from a real id of 0;
	 * idIbms and the last long id below use the same sentinel.
	 */
	private long id = Long.MIN_VALUE;
	@SerializedName("id_midia")
	private String idMidia = "";
	@SerializedName("id_ibms")
	private long idIbms = Long.MIN_VALUE;
	/**
	 * Text fields start as "" rather than null, so getters give an empty string unless a null is
	 * assigned; the four title strings are independent and no getter falls back from one to
	 * another.
	 */
	private String titulo = "";
	@SerializedName("titulo_portugues")
	private String tituloPortugues = "";
	@SerializedName("titulo_original")
	private String tituloOriginal = "";
	@SerializedName("titulo_secundario")
	private String tituloSecundario = "";
	private String slug = "";
	private String natureza = "";
	private String imagem = "";
	@SerializedName("imagem_alta")
	private String imagemAlta = "";
	@SerializedName("frame_baixa")
	private String frameBaixa = "";
	@SerializedName("frame_alta")
	private String frameAlta = "";
	private String frame = "";
	@SerializedName("thumb_baixa")
	private String thumbBaixa = "";
	@SerializedName("imagem_baixa")
	private String imagemBaixa = "";
	private String duracao = "";
	private String modelo = "";
	/**
	 * Boxed Boolean defaulting to false; if null is stored, code that unboxes isFechado() into a
	 * boolean throws NullPointerException, and isHd and vigente behave the same way.
	 */
	@SerializedName("fechado")
	private Boolean isFechado = false;
	@SerializedName("hd")
	private Boolean isHd = false;
	/**
	 * Nested objects and lists start null and stay null unless set, unlike the text fields, so
	 * check them before calling into them.
	 */
	private Metadados metadados = null;
	private ArrayList<Vigencia> vigencias = null;
	private Legenda legenda = null;
	private Videos videos = null;
	private Audio audio = null;
	@SerializedName("faixa_etaria")
	private FaixaEtaria faixaEtaria = null;
	/**
	 * The current validity window is kept as two raw strings, separate from the vigencias list;
	 * nothing here parses them or checks them against that list.
	 */
	@SerializedName("vigencia_atual_inicio")
	private String vigenciaAtualInicio = "";
	@SerializedName("vigencia_atual_fim")
	private String vigenciaAtualFim = "";
	private Boolean vigente = false;
	private String canal = "";
	private Progress progress = null;
	private String url = "";
	private ArrayList<Metrica> metricas = null;
	@SerializedName("id_globo_videos")
	private long idGloboVideos = Long.MIN_VALUE;
	/**
	 * One list per JSON key, fotos_lutador1 and fotos_lutador2; either can be passed to
	 * getNoFotoPessoa.
	 */
	@SerializedName("fotos_lutador1")
	private ArrayList<FotosPessoa> fotosPessoa1 = null;
	@SerializedName("fotos_lutador2")
	private ArrayList<FotosPessoa> fotosPessoa2 = null;

	public long getId() {
		return id;
	}

	/**
	 * Returns the first entry whose categoria equals the given one, so later duplicates are
	 * ignored. An empty list or no match gives a new FotosPessoa with empty strings. fotosPessoa must
	 * not be null, and getFotosPessoa1 and getFotosPessoa2 return null when unset. An entry with a
	 * null categoria throws NullPointerException.
	 */
	public FotosPessoa getNoFotoPessoa(String categoria, ArrayList<FotosPessoa> fotosPessoa) {
		// Matching uses String.equals, so it is case-sensitive: "Foto" does not match "foto". With
		// entries "a", "b", "a", asking for "a" returns the entry at index 0.
		for (FotosPessoa fotos : fotosPessoa) {
			if (fotos.getCategoria().equals(categoria)) {
				return fotos;
			}
		}

		// The fallback is an inner instance bound to this Midia; all its strings are "", including
		// categoria, not the category asked for.
		return new FotosPessoa();
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIdMidia() {
		return idMidia;
	}

	public void setIdMidia(String idMidia) {
		this.idMidia = idMidia;
	}

	public long getIdIbms() {
		return idIbms;
	}

	public void setIdIbms(long idIbms) {
		this.idIbms = idIbms;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTituloOriginal() {
		return tituloOriginal;
	}

	public void setTituloOriginal(String tituloOriginal) {
		this.tituloOriginal = tituloOriginal;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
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

	/**
	 * Returns the stored Boolean as is, so the result may be null despite the is prefix.
	 */
	public Boolean isFechado() {
		return isFechado;
	}

	public void setIsFechado(Boolean isFechado) {
		this.isFechado = isFechado;
	}

	public Boolean isHd() {
		return isHd;
	}

	public void setIsHd(Boolean isHd) {
		this.isHd = isHd;
	}

	public Metadados getMetadados() {
		return metadados;
	}

	public void setMetadados(Metadados metadados) {
		this.metadados = metadados;
	}

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public FaixaEtaria getFaixaEtaria() {
		return faixaEtaria;
	}

	public void setFaixaEtaria(FaixaEtaria faixaEtaria) {
		this.faixaEtaria = faixaEtaria;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	/**
	 * Returns the stored list itself, or null, with no empty-list fallback, unlike getMidias in
	 * AoVivo.
	 */
	public ArrayList<Vigencia> getVigencias() {
		return vigencias;
	}

	public void setVigencias(ArrayList<Vigencia> vigencias) {
		this.vigencias = vigencias;
	}

	public Legenda getLegenda() {
		return legenda;
	}

	public void setLegenda(Legenda legenda) {
		this.legenda = legenda;
	}

	public Videos getVideos() {
		return videos;
	}

	public void setVideos(Videos videos) {
		this.videos = videos;
	}

	public String getVigenciaAtualInicio() {
		return vigenciaAtualInicio;
	}

	public void setVigenciaAtualInicio(String vigenciaAtualInicio) {
		this.vigenciaAtualInicio = vigenciaAtualInicio;
	}

	public String getVigenciaAtualFim() {
		return vigenciaAtualFim;
	}

	public void setVigenciaAtualFim(String vigenciaAtualFim) {
		this.vigenciaAtualFim = vigenciaAtualFim;
	}

	/**
	 * Named with get rather than is, and like isFechado it may return null.
	 */
	public Boolean getVigente() {
		return vigente;
	}

	public void setVigente(Boolean vigente) {
		this.vigente = vigente;
	}

	public String getCanal() {
		return canal;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Same as getVigencias: the stored list or null.
	 */
	public ArrayList<Metrica> getMetricas() {
		return metricas;
	}

	public void setMetricas(ArrayList<Metrica> metricas) {
		this.metricas = metricas;
	}

	public long getIdGloboVideos() {
		return idGloboVideos;
	}

	public void setIdGloboVideos(long idGloboVideos) {
		this.idGloboVideos = idGloboVideos;
	}

	public String getTituloSecundario() {
		return tituloSecundario;
	}

	public void setTituloSecundario(String tituloSecundario) {
		this.tituloSecundario = tituloSecundario;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImagemBaixa() {
		return imagemBaixa;
	}

	public void setImagemBaixa(String imagemBaixa) {
		this.imagemBaixa = imagemBaixa;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getImagemAlta() {
		return imagemAlta;
	}

	public void setImagemAlta(String imagemAlta) {
		this.imagemAlta = imagemAlta;
	}

	public String getTituloPortugues() {
		return tituloPortugues;
	}

	public void setTituloPortugues(String tituloPortugues) {
		this.tituloPortugues = tituloPortugues;
	}

	public ArrayList<FotosPessoa> getFotosPessoa1() {
		return fotosPessoa1;
	}

	public void setFotosPessoa1(ArrayList<FotosPessoa> fotosPessoa1) {
		this.fotosPessoa1 = fotosPessoa1;
	}

	public ArrayList<FotosPessoa> getFotosPessoa2() {
		return fotosPessoa2;
	}

	public void setFotosPessoa2(ArrayList<FotosPessoa> fotosPessoa2) {
		this.fotosPessoa2 = fotosPessoa2;
	}

	public String getThumbBaixa() {
		return this.thumbBaixa;
	}

	public void setThumbBaixa(String thumbBaixa) {
		this.thumbBaixa = thumbBaixa;
	}

	public String getFrameAlta() {
		return this.frameAlta;
	}

	public void setFrameAlta(String frameAlta) {
		this.frameAlta = frameAlta;
	}

	public String getFrameBaixa() {
		return this.frameBaixa;
	}

	public void setFrameBaixa(String frameBaixa) {
		this.frameBaixa = frameBaixa;
	}

	/**
	 * One validity period with inicio and fim as unparsed strings, both "" by default.
	 */
	public class Vigencia implements Serializable {

		private static final long serialVersionUID = -3397846648872192181L;
		private String inicio = "";
		private String fim = "";

		public String getInicio() {
			return inicio;
		}

		public void setInicio(String inicio) {
			this.inicio = inicio;
		}

		public String getFim() {
			return fim;
		}

		public void setFim(String fim) {
			this.fim = fim;
		}

	}

	/**
	 * Age rating as a chave and a descricao, both "" by default.
	 */
	public class FaixaEtaria implements Serializable {

		private static final long serialVersionUID = -5216646333631481651L;
		private String chave = "";
		private String descricao = "";

		public String getChave() {
			return chave;
		}

		public void setChave(String chave) {
			this.chave = chave;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}

	}

	/**
	 * dublado and original start at Integer.MIN_VALUE so an unset value can be told apart from 0;
	 * Playback.Audio has the same fields but is a distinct type.
	 */
	public class Audio implements Serializable {

		private static final long serialVersionUID = -208069686893880165L;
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
	 * Three subtitle strings keyed xml, srt and ttml, each "" by default.
	 */
	public class Legenda implements Serializable {

		private static final long serialVersionUID = 194462737962892925L;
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
	 * Two format slots, each null when its key is missing from the JSON.
	 */
	public class Videos implements Serializable {

		private static final long serialVersionUID = 7170784440797650524L;
		private Video hls = null;
		/**
		 * The JSON key must match "smooth-streamming" exactly as written, double m included;
		 * changing the string here would leave the field unfilled.
		 */
		@SerializedName("smooth-streamming")
		private Video smoothStreaming = null;

		public Video getHls() {
			return hls;
		}

		public void setHls(Video hls) {
			this.hls = hls;
		}

		public Video getSmoothStreaming() {
			return smoothStreaming;
		}

		public void setSmoothStreaming(Video smoothStreaming) {
			this.smoothStreaming = smoothStreaming;
		}

		/**
		 * Three quality profiles, each null unless present, so reaching a URL needs every link
		 * non-null, as in getVideos().getHls().getAlta().getUrl().
		 */
		public class Video implements Serializable {
			private static final long serialVersionUID = -2399273637619738862L;
			private Profile baixa = null;
			private Profile media = null;
			private Profile alta = null;

			public Profile getBaixa() {
				return baixa;
			}

			public void setBaixa(Profile baixa) {
				this.baixa = baixa;
			}

			public Profile getMedia() {
				return media;
			}

			public void setMedia(Profile media) {
				this.media = media;
			}

			public Profile getAlta() {
				return alta;
			}

			public void setAlta(Profile alta) {
				this.alta = alta;
			}

			/**
			 * Wraps one url string, "" by default.
			 */
			public class Profile implements Serializable {
				private static final long serialVersionUID = -4436246312762278379L;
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

	/**
	 * Eight text fields for one metric entry, all "" by default; none is required or validated
	 * here.
	 */
	public class Metrica implements Serializable {

		private static final long serialVersionUID = 1641270263903897671L;
		private String operacao = "";
		private String categoria = "";
		private String acao = "";
		private String rotulo = "";
		private String slot = "";
		private String nome = "";
		private String tipo = "";
		private String valor = "";

		public String getOperacao() {
			return operacao;
		}

		public void setOperacao(String operacao) {
			this.operacao = operacao;
		}

		public String getCategoria() {
			return categoria;
		}

		public void setCategoria(String categoria) {
			this.categoria = categoria;
		}

		public String getAcao() {
			return acao;
		}

		public void setAcao(String acao) {
			this.acao = acao;
		}

		public String getRotulo() {
			return rotulo;
		}

		public void setRotulo(String rotulo) {
			this.rotulo = rotulo;
		}

		public String getSlot() {
			return slot;
		}

		public void setSlot(String slot) {
			this.slot = slot;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String tipo) {
			this.tipo = tipo;
		}

		public String getValor() {
			return valor;
		}

		public void setValor(String valor) {
			this.valor = valor;
		}

	}

	/**
	 * Photo set for one person in one category; getNoFotoPessoa matches on categoria.
	 */
	public class FotosPessoa implements Serializable {

		private static final long serialVersionUID = 1621203372961272323L;
		/**
		 * JSON url_destaque_mobile lands in urlDestaque and url_busto in urlItemMidia, so the Java
		 * names differ from the keys.
		 */
		@SerializedName("url_destaque_mobile")
		private String urlDestaque = "";
		@SerializedName("url_busto")
		private String urlItemMidia = "";
		private String categoria = "";

		public String getUrlDestaque() {
			return urlDestaque;
		}

		public void setUrlDestaque(String urlDestaque) {
			this.urlDestaque = urlDestaque;
		}

		public String getUrlItemMidia() {
			return urlItemMidia;
		}

		public void setUrlItemMidia(String urlItemMidia) {
			this.urlItemMidia = urlItemMidia;
		}

		public String getCategoria() {
			return categoria;
		}

		public void setCategoria(String categoria) {
			this.categoria = categoria;
		}
	}

}
