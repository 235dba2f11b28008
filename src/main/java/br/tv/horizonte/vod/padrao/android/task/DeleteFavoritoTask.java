package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

import java.net.UnknownHostException;

/**
 * Task para remoção da mídia dos favoritos do usuário.
 * 
 */
public class DeleteFavoritoTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

	public static String INTENT = "DELETE_FAVORITO_TASK_INTENT";

	private BaseActivity activity = null; // atividade acionada
	private long vodUser = Long.MIN_VALUE; // usuário (vod)
	private String midiaId = ""; // id da mídia

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade
	 * @param vodUser
	 *            usuário (vod)
	 * @param midiaId
	 *            id da mídia
	 */
	public DeleteFavoritoTask(BaseActivity activity, String midiaId,
			long vodUser) {
		// The constructor takes midiaId before vodUser, matching the order
		// ApiClient.deleteFavorito receives them.
		super();
		this.activity = activity;
		this.vodUser = vodUser;
		this.midiaId = midiaId;
	}

	@Override
	protected ApiSuccessCheck doInBackground(Void... params) {
		ApiSuccessCheck apiSuccessCheck = null;
		try {
			apiSuccessCheck = ApiClient
					.deleteFavorito(activity, midiaId, vodUser);
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// On unknown host an empty ApiSuccessCheck is returned, so the broadcast below still
			// goes out.
			apiSuccessCheck = new ApiSuccessCheck();
		}
		return apiSuccessCheck;
	}

	@Override
	protected void onPostExecute(ApiSuccessCheck deleteFavorito) {
		// Nothing is broadcast only when the API call itself returned null.
		if (deleteFavorito != null) {

			// define intent do broadcast
			Intent intent = new Intent(INTENT);

			// atualiza a intent disparada e envia para a lista
			intent.putExtra("deleteFavorito", deleteFavorito);
			activity.sendBroadcast(intent);

			super.onPostExecute(deleteFavorito);
		}
	}

}
