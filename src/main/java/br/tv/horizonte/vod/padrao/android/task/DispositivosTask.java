package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

import java.net.UnknownHostException;

/**
 * Sends the device name and uuid to ApiClient.setDispositivo for the user. The result is only
 * returned and is never broadcast.
 */
public class DispositivosTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

	public static String INTENT = "DISPOSITIVOS_INTENT";

	private Activity activity = null; // atividade acionada
	private long vodUser = Long.MIN_VALUE; // usuário (vod)
	private String nome; // nome do dispositivo
	private String uuid; // identificador do dispositivo

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade
	 * @param vodUser
	 *            usuário (vod)
	 * @param nome
	 *            nome do dispositivo
	 * @param uuid
	 *            identificador do dispositivo
	 */
	public DispositivosTask(Activity activity, long vodUser,
			String nome, String uuid) {
		super();
		this.activity = activity;
		this.vodUser = vodUser;
		this.nome = nome;
		this.uuid = uuid;
	}

	@Override
	protected ApiSuccessCheck doInBackground(Void... params) {
		ApiSuccessCheck apiSuccessCheck = null;
		try {
			apiSuccessCheck = ApiClient.setDispositivo(activity,
					vodUser, nome, uuid);
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// On unknown host an empty ApiSuccessCheck is returned instead of null.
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
