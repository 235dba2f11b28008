/*
 * Routes the Midias of a "midias" broadcast, with its atualizar flag, to one of two fragment
 * types, then hides the loading. The fragment is held as BaseFragment so one receiver class serves
 * both. Broadcasts without "midias" are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.fragment.FacetMidiasFragment;
import br.tv.horizonte.vod.padrao.android.fragment.MidiasFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

public class MidiasReceiver extends BroadcastReceiver {
	private BaseFragment fragment = null;

	public MidiasReceiver(BaseFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Serves MidiasFragment and FacetMidiasFragment; any other fragment is cast to
		// MidiasFragment. A broadcast without "atualizar" (MetadadosTask) counts as false.
		if (intent.hasExtra("midias")) {
			Midias midias = (Midias) intent.getSerializableExtra("midias");
			boolean atualizar = intent.getBooleanExtra("atualizar", false);
			if (fragment instanceof FacetMidiasFragment) {
				((FacetMidiasFragment) fragment).updateMidias(midias, atualizar);
			} else {
				((MidiasFragment) fragment).updateMidias(midias, atualizar);
			}

			// Runs after either branch, once updateMidias returns.
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
