/*
 * Delivers the Midias from the "favoritos" extra to FavoritosFragment.updateFavoritos, then hides
 * the loading; a broadcast lacking that extra does nothing.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.FavoritosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

public class FavoritosReceiver extends BroadcastReceiver {
	private FavoritosFragment fragment = null;

	public FavoritosReceiver(FavoritosFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("favoritos")) {
			// The extra must be a Midias, otherwise the cast throws before the loading is hidden.
			fragment.updateFavoritos((Midias) intent.getSerializableExtra("favoritos"));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
