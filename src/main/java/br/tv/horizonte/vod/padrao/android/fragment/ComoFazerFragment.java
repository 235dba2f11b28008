/*
 * Keeps the mídia and the WebView in two fields that can be filled in either order; whichever
 * arrives last triggers the load through carregaComoFazer, so the page loads once both exist.
 * onCreate starts a refresh only when a mídia was already set.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.tv.horizonte.vod.padrao.android.client.VodWebViewClient;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.task.ComoFazerTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

/**
 * Aba "como fazer" do MetadadosActivity: a página da receita (a url da mídia), com o modo de
 * preparo, num WebView. O MetadadosFragment entrega a mídia em setMidia, antes e depois de a aba
 * abrir; o ComoFazerTask busca a mídia atualizada, que volta pelo mesmo caminho (o broadcast de
 * MetadadosTask.INTENT chega ao MetadadosFragment, que chama setMidia).
 */
@SuppressLint("SetJavaScriptEnabled")
public class ComoFazerFragment extends BaseFragment {

	private Midia midia = null;
	private WebView webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A mídia that arrives only after onCreate is shown but never refreshed by the task.
		if (HttpCommon.checkConnection(getActivity()) && midia != null) {
			new ComoFazerTask(this, midia).execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh WebView each time the view is made; its url starts null, so carregaComoFazer
		// always loads when a mídia is set.
		webView = new WebView(getActivity());
		webView.setWebViewClient(new VodWebViewClient(getBaseActivity()));
		webView.getSettings().setJavaScriptEnabled(true);
		carregaComoFazer();
		return webView;
	}

	public void setMidia(Midia midia) {
		this.midia = midia;
		// Before onCreateView the WebView is null, so this only stores the mídia.
		carregaComoFazer();
	}

	/**
	 * Carrega a página só quando muda, para a mídia atualizada não recarregar a mesma receita.
	 */
	private void carregaComoFazer() {
		if (webView != null && midia != null && midia.getUrl() != null && !"".equals(midia.getUrl())
				&& !midia.getUrl().equals(webView.getUrl())) {
			webView.loadUrl(midia.getUrl());
		}
	}

}
