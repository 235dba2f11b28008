/*
 * Loads the people for a parent key and a nature through ApiClient on a background thread. Back on
 * the UI thread, it broadcasts the result under INTENT with the extra "pessoas". A null lookup
 * result or an UnknownHostException is replaced by a new empty Pessoas, so receivers still get a
 * broadcast in those cases.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Pessoa;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class PessoasTask extends AsyncTask<Void, Void, Pessoas> {

	public static String INTENT = "PESSOAS_TASK_INTENT";

	private BaseActivity activity = null;
	private String paiKey = "";
	private String natureza = "";
	
	public PessoasTask(BaseActivity activity, String paiKey, String natureza) {

		this.activity = activity;
		this.paiKey = paiKey;
		this.natureza = natureza;
	}

	@Override
	protected Pessoas doInBackground(Void... params) {

		Pessoas pessoas;

		try {

			pessoas = ApiClient.getPessoas(activity, paiKey, natureza);

			// The returned entries are copied into a new ArrayList and set back, so the broadcast
			// Pessoas carries an ArrayList holding the same elements in the same order.
			ArrayList<Pessoa> pessoasArrayList = new ArrayList<Pessoa>();

			if (pessoas != null) {

				for (Pessoa pessoa : pessoas.getPessoas()) {
					pessoasArrayList.add(pessoa);
				}

				pessoas.setPessoas(pessoasArrayList);
				return pessoas;
			}

		} catch (UnknownHostException e) {

			e.printStackTrace();
		}
		pessoas = new Pessoas();
		return pessoas;
	}

	@Override
	protected void onPostExecute(Pessoas pessoas) {
		if (pessoas != null) {

			Intent intent = new Intent(INTENT);
			intent.putExtra("pessoas", pessoas);
			activity.sendBroadcast(intent);

			super.onPostExecute(pessoas);
		}
	}
}
