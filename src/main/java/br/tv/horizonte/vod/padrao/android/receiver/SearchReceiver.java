/*
 * Forwards the Midias of a "midias" broadcast to SearchFragment.updateMidias, with its atualizar
 * flag, which is false when absent. Broadcasts without "midias" are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.SearchFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

public class SearchReceiver extends BroadcastReceiver {
	private SearchFragment fragment = null;

	public SearchReceiver(SearchFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// SearchFragment dismisses the loading itself.
		if (intent.hasExtra("midias")) {
			// Uses the same extra keys as MidiasReceiver; the action each one is registered for
			// decides which of them gets a broadcast.
			fragment.updateMidias((Midias) intent.getSerializableExtra("midias"), intent.getBooleanExtra("atualizar", false));
		}
	}

}
