/*
 * Runs a search for a query and page through ApiClient in the background. The resulting Midias is
 * broadcast under INTENT with the extras "midias" and "atualizar", the latter copied unchanged
 * from the constructor. An UnknownHostException yields an empty Midias, so a broadcast still goes
 * out.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;

public class SearchTask extends AsyncTask<Void, Void, Midias> {

	public static String INTENT = "MIDIAS_TASK_INTENT";

	private BaseActivity activity = null;
	private long vodUser = Long.MIN_VALUE;
	private int page = 1;
	private boolean atualizar = false;
	
	private String query;
	public SearchTask(BaseActivity activity, long vodUser, String query, int page, boolean atualizar) {

		this.activity = activity;
		this.vodUser = vodUser;
		this.query = query;
		this.page = page;
		this.atualizar = atualizar;
		
	}

	@Override
	protected Midias doInBackground(Void... params) {

		try {

			if (!"".equals(vodUser)) {

				// Only spaces are encoded, so "bom dia" becomes "bom%20dia" while other reserved
				// characters pass through as typed.
				return ApiClient.search(activity, vodUser, query.replaceAll(" ", "%20"), page);
				
			}

		} catch (UnknownHostException e) {

			e.printStackTrace();
		}
		return new Midias();
	}

	@Override
	protected void onPostExecute(Midias midias) {
		if (midias != null) {

			Intent intent = new Intent(INTENT);
			intent.putExtra("midias", midias);
			intent.putExtra("atualizar",atualizar);
			activity.sendBroadcast(intent);

			super.onPostExecute(midias);
		}
	}
}
