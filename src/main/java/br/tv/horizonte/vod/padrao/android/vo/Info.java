/*
 * Holds one Urls object with four page addresses. urls itself is null when absent, while each
 * address defaults to empty. A caller must therefore check urls before reading any page address.
 */
package br.tv.horizonte.vod.padrao.android.vo;

/**
 * Addresses of the institutional pages shown in WebViews.
 */
public class Info {

	private Urls urls = null;

	public Urls getUrls() {
		return urls;
	}

	public class Urls {

		private String perguntas_e_respostas = "";
		private String conheca_o_produto = "";
		private String como_assinar = "";
		private String como_assistir = "";

		public String getPerguntas_e_respostas() {
			return perguntas_e_respostas;
		}

		public String getConheca_o_produto() {
			return conheca_o_produto;
		}

		public String getComo_assinar() {
			return como_assinar;
		}

		public String getComo_assistir() {
			return como_assistir;
		}

	}

}
