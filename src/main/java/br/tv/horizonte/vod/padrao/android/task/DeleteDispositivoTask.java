package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

import java.net.UnknownHostException;

/**
 * Asks the API to delete the device identified by uuid for the given user. The result is only
 * returned and is never broadcast.
 */
public class DeleteDispositivoTask extends
		AsyncTask<Void, Void, ApiSuccessCheck> {

	public static String INTENT = "DELETE_DISPOSITIVOS_INTENT";

	private Activity activity = null; // atividade acionada
	private long vodUser = Long.MIN_VALUE; // usuário (vod)
	private String uuid; // identificador do dispositivo

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade
	 * @param vodUser
	 *            usuário (vod)
	 * @param uuid
	 *            identificador do dispositivo
	 */
	public DeleteDispositivoTask(Activity activity, long vodUser,
			String uuid) {
		super();
		this.activity = activity;
		this.vodUser = vodUser;
		this.uuid = uuid;
	}

	@Override
	protected ApiSuccessCheck doInBackground(Void... params) {
		ApiSuccessCheck apiSuccessCheck = null;
		try {
			apiSuccessCheck = ApiClient.deleteDispositivo(activity,
					vodUser, uuid);
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// On unknown host an empty ApiSuccessCheck replaces the result instead of null.
			apiSuccessCheck = new ApiSuccessCheck();
		}
		return apiSuccessCheck;
	}

	/**
	 * Nothing is broadcast here.
	 */
	@Override
	protected void onPostExecute(ApiSuccessCheck apiSuccessCheck) {
		super.onPostExecute(apiSuccessCheck);
	}
}
