/*
 * Sends a favorite request for one media id and user through ApiClient in the background, then
 * broadcasts the ApiSuccessCheck under INTENT with the extra "setFavorito".
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

import java.net.UnknownHostException;

public class SetFavoritoTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

	public static String INTENT = "SET_FAVORITO_TASK_INTENT";

	private BaseActivity activity = null;
	private long vodUser = Long.MIN_VALUE;
	private String midiaId = "";

	public SetFavoritoTask(BaseActivity activity, String midiaId, long vodUser) {

		this.activity = activity;
		this.vodUser = vodUser;
		this.midiaId = midiaId;
	}

	@Override
	protected ApiSuccessCheck doInBackground(Void... params) {

		ApiSuccessCheck setFavorito;

		try {

			setFavorito = ApiClient
					.setFavorito(activity, midiaId, vodUser);

		} catch (UnknownHostException e) {

			e.printStackTrace();
			
			// A host lookup failure yields a newly built ApiSuccessCheck, so a broadcast still
			// goes out; what it reports depends on that class's defaults.
			setFavorito = new ApiSuccessCheck();
		}

		return setFavorito;
	}

	@Override
	protected void onPostExecute(ApiSuccessCheck setFavorito) {
		
		// A null result from the client produces no broadcast at all.
		if (setFavorito != null) {

			Intent intent = new Intent(INTENT);
			intent.putExtra("setFavorito", setFavorito);
			activity.sendBroadcast(intent);

			super.onPostExecute(setFavorito);
		}
	}
}
