/*
 * Passes the first media item from the "midias" broadcast extra to its MetadadosFragment and hides
 * the activity's loading indicator.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

public class MetadadosReceiver extends BroadcastReceiver {
	private MetadadosFragment fragment = null;

	public MetadadosReceiver(MetadadosFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("midias")) {
			// Only index 0 is read, so the list must hold at least one item, and any further items
			// are ignored.
			fragment.updateMetadados(((Midias) intent.getSerializableExtra("midias")).getMidias().get(0));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
