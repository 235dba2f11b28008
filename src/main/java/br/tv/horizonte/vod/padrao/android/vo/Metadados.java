/*
 * One flat holder for every kind of media description. The grouped parts are nested types: the
 * full programme title, cast, credits, themes, fighters and event. SerializedName maps the JSON
 * keys that differ from the Java field names. Scalars fall back to a marker value when absent:
 * MIN_VALUE for the two ints, empty for most strings, false for empate. A reader therefore tests a
 * field against its marker before using it.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Descriptive data of a media: series, film, recipe and fight fields share this class, and a
 * media carries only those of its kind. Integer.MIN_VALUE marks numero and temporada as unset.
 * The lists other than lutadores stay null when absent.
 */
public class Metadados implements Serializable {

	private static final long serialVersionUID = 709126637179492425L;
	/**
	 * MIN_VALUE rather than 0, so that 0 remains a usable number. A "not set" check must compare
	 * with Integer.MIN_VALUE, not with 0.
	 */
	private int numero = Integer.MIN_VALUE;
	private int temporada = Integer.MIN_VALUE;
	/**
	 * Defaults to empty, not null, so string calls on it are safe when the answer has no date.
	 */
	private String data = "";
	private ArrayList<String> paises = null;
	private String programa = "";
	@SerializedName("programa_completo")
	private ProgramaCompleto programaCompleto = null;
	private ArrayList<Profissional> elenco = null;
	private ArrayList<FichaTecnica> creditos = null;
	private ArrayList<Tema> temas = null;
	private String sinopse = "";
	private String categoria = "";
	private String vencedor = "";
	@SerializedName("resultado_luta")
	private String resultadoLuta = null;
	@SerializedName("disputa_cinturao")
	private String disputaCinturao = "";
	/**
	 * false when the answer leaves it out, so an absent flag reads as no draw.
	 */
	private boolean empate = false;
	/**
	 * The one list that starts non-null, so iterating it needs no null check when the key is
	 * missing.
	 */
	private ArrayList<Lutador> lutadores = new ArrayList<Lutador>();
	@SerializedName("tempo_preparo")
	private String tempoPreparo = "";
	private String porcao = "";
	private String dificuldade = "";
	/**
	 * Starts null and, unlike the parsed fields, can be replaced through setEvento.
	 */
	private Evento evento = null;

	public int getNumero() {
		return numero;
	}

	public int getTemporada() {
		return temporada;
	}

	/**
	 * Starts with the year ("yyyy...").
	 */
	public String getData() {
		return data;
	}

	public ArrayList<String> getPaises() {
		return paises;
	}

	public String getPrograma() {
		return programa;
	}

	public ProgramaCompleto getProgramaCompleto() {
		return programaCompleto;
	}

	public ArrayList<Profissional> getElenco() {
		return elenco;
	}

	public ArrayList<FichaTecnica> getCreditos() {
		return creditos;
	}

	public ArrayList<Tema> getTemas() {
		return temas;
	}

	public String getSinopse() {
		return sinopse;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getVencedor() {
		return vencedor;
	}

	public String getResultadoLuta() {
		return resultadoLuta;
	}

	public String getDisputaCinturao() {
		return disputaCinturao;
	}

	public boolean isEmpate() {
		return empate;
	}

	public ArrayList<Lutador> getLutadores() {
		return lutadores;
	}

	public String getTempoPreparo() {
		return tempoPreparo;
	}

	public String getPorcao() {
		return porcao;
	}

	public String getDificuldade() {
		return dificuldade;
	}

	public Evento getEvento() {
		return evento;
	}

	public void setEvento(Evento evento) {
		this.evento = evento;
	}

	/**
	 * Every nested type here is an inner class holding a reference to its Metadados. Serialising
	 * any of them therefore also writes the enclosing Metadados, so it must stay Serializable too.
	 */
	public class ProgramaCompleto implements Serializable {

		private static final long serialVersionUID = 3427360424322577761L;
		private String titulo = "";
		@SerializedName("titulo_secundario")
		private String tituloSecundario = "";

		public String getTitulo() {
			return titulo;
		}

		public String getTituloSecundario() {
			return tituloSecundario;
		}

	}

	/**
	 * funcao is compared with "Chef" and "Diretor" without a null check, so it must be sent.
	 */
	public class Profissional implements Serializable {

		private static final long serialVersionUID = 400392855536308251L;
		private String nome = "";
		private String funcao = "";
		/**
		 * Starts null, unlike nome and funcao, so a professional without a role name gives null.
		 */
		private String personagem = null;

		public String getNome() {
			return nome;
		}

		public String getFuncao() {
			return funcao;
		}

		public String getPersonagem() {
			return personagem;
		}

	}

	public class FichaTecnica implements Serializable {

		private static final long serialVersionUID = 3568044640031822259L;
		private String nome = "";
		/**
		 * Starts null when the credit line is absent, while nome defaults to empty.
		 */
		private String credito = null;

		public String getNome() {
			return nome;
		}

		public String getCredito() {
			return credito;
		}

	}

	/**
	 * A theme (pai) and the names of its sub-themes (filhos).
	 */
	public class Tema implements Serializable {

		private static final long serialVersionUID = -5226261064170342960L;
		private String pai = "";
		/**
		 * Null, not empty, when a theme has no sub-themes in the answer.
		 */
		private ArrayList<String> filhos = null;

		public String getPai() {
			return pai;
		}

		public ArrayList<String> getFilhos() {
			return filhos;
		}

	}

	/**
	 * Both name parts default to empty, so a fighter sent without a sobrenome still reads as an
	 * empty string, not null.
	 */
	public class Lutador implements Serializable {

		private static final long serialVersionUID = -795435400320765694L;
		private String nome = "";
		private String sobrenome = "";

		public String getNome() {
			return nome;
		}

		public String getSobrenome() {
			return sobrenome;
		}

	}

	/**
	 * The only nested type with a setter, so its title can be changed after parsing.
	 */
	public class Evento implements Serializable {

		private static final long serialVersionUID = -463403311484572958L;
		private String titulo = "";

		public String getTitulo() {
			return titulo;
		}

		public void setTitulo(String titulo) {
			this.titulo = titulo;
		}

	}

}
