/*
 * Passes the ItemFiltro list from the "filtros" extra to BuscaFacetadaFragment.updateFiltros, then
 * hides the loading; a broadcast without that extra changes nothing.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.BuscaFacetadaFragment;
import br.tv.horizonte.vod.padrao.android.vo.Filtro.Item.ItemFiltro;

import java.util.ArrayList;

public class BuscaFacetadaReceiver extends BroadcastReceiver {
	private BuscaFacetadaFragment fragment = null;

	public BuscaFacetadaReceiver(BuscaFacetadaFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("filtros")) {
			// The cast is unchecked: a list of another element type fails only later, where an
			// element is used.
			fragment.updateFiltros((ArrayList<ItemFiltro>) intent.getSerializableExtra("filtros"));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
