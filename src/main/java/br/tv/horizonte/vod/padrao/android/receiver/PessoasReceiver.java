/*
 * Passes the Pessoas from the "pessoas" extra to PessoasFragment.updatePessoas, then dismisses the
 * loading; broadcasts without the extra are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.PessoasFragment;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;

public class PessoasReceiver extends BroadcastReceiver {
	private PessoasFragment fragment = null;

	public PessoasReceiver(PessoasFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("pessoas")) {
			fragment.updatePessoas((Pessoas) intent.getSerializableExtra("pessoas"));
			// Dismissed only after updatePessoas returns.
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
