/*
 * Delivers live-event data from the "eventos" broadcast extra to the fragment it was built with,
 * then hides the activity's loading indicator.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.AoVivoListaFragment;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.fragment.ItensAoVivoFragment;
import br.tv.horizonte.vod.padrao.android.fragment.ItensAoVivoVideoFragment;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

public class AoVivoReceiver extends BroadcastReceiver {
	private BaseFragment fragment = null;

	public AoVivoReceiver(BaseFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without the extra is ignored, and the loading indicator stays visible.
		if (intent.hasExtra("eventos")) {
			// The fragment's concrete type decides which updateMidias is called. A fragment of
			// neither of the first two types is cast to AoVivoListaFragment, so any other
			// BaseFragment subclass throws ClassCastException.
			if (fragment instanceof ItensAoVivoFragment) {
				((ItensAoVivoFragment) fragment).updateMidias((AoVivo) intent.getSerializableExtra("eventos"));	
			} else if (fragment instanceof ItensAoVivoVideoFragment) {
				((ItensAoVivoVideoFragment) fragment).updateMidias((AoVivo) intent.getSerializableExtra("eventos"));	
			} else {
				((AoVivoListaFragment) fragment).updateMidias((AoVivo) intent.getSerializableExtra("eventos"));	
			}
			
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
