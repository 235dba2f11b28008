/*
 * Hands the Midias of the "midiasRelacionadas" extra to
 * MetadadosFragment.updateMidiasRelacionadas; other broadcasts are ignored and the loading is left
 * as it is.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

public class MidiasRelacionadasReceiver extends BroadcastReceiver {
	private MetadadosFragment fragment = null;

	public MidiasRelacionadasReceiver(MetadadosFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("midiasRelacionadas")) {
			// A non-Midias extra makes the cast throw ClassCastException.
			fragment.updateMidiasRelacionadas((Midias) intent.getSerializableExtra("midiasRelacionadas"));
		}
	}

}
