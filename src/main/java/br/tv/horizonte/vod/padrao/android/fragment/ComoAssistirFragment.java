/*
 * Reuses the whole loading flow of ComoAssinarFragment and only swaps the Info url, taking
 * getComo_assistir instead.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import br.tv.horizonte.vod.padrao.android.vo.Info;

/**
 * Página "como assistir" das urls do Info, carregada no WebView do layout activity_webview como a
 * de ComoAssinarFragment.
 */
public class ComoAssistirFragment extends ComoAssinarFragment {

	@Override
	protected String urlDaPagina(Info info) {
		return info.getUrls().getComo_assistir();
	}
}
