/*
 * Hands the ProgressMidias in the "assistidos" extra to its AssistidosFragment, then hides that
 * fragment's loading; a broadcast without the extra is ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.AssistidosFragment;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;

public class AssistidosReceiver extends BroadcastReceiver {
	private AssistidosFragment fragment = null;

	public AssistidosReceiver(AssistidosFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("assistidos")) {
			// The extra must be a ProgressMidias, or the cast throws ClassCastException before the
			// loading is hidden.
			fragment.updateAssistidos((ProgressMidias) intent.getSerializableExtra("assistidos"));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
