/*
 * Hands the Categorias in the "categorias" extra to CategoriasFragment.updateCategorias, then
 * dismisses the activity's loading; any other broadcast is ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.CategoriasFragment;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;

public class CategoriasReceiver extends BroadcastReceiver {
	private CategoriasFragment fragment = null;

	public CategoriasReceiver(CategoriasFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("categorias")) {
			fragment.updateCategorias((Categorias) intent.getSerializableExtra("categorias"));
			// Reached only after the update returns, so the loading stays up if updateCategorias
			// throws.
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
