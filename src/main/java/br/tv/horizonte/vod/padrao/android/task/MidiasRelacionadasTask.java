package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;

/**
 * Task para obtenção das mídias relacionadas.
 * 
 */
public class MidiasRelacionadasTask extends AsyncTask<Void, Void, Midias> {

	public static String INTENT = "MIDIAS_RELACIONADAS_TASK_INTENT";

	private BaseActivity activity = null; // atividade acionada
	private String midiaId = ""; // id da mídia

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade de midias relacionadas acionada
	 * @param midiaId
	 *            id da mídia
	 */
	public MidiasRelacionadasTask(BaseActivity activity, String midiaId) {
		super();
		this.activity = activity;
		this.midiaId = midiaId;
	}

	@Override
	protected Midias doInBackground(Void... params) {
		Midias midiasRelacionadas = null;
		try {
			// Related media are requested by midiaId alone, with no paging.
			midiasRelacionadas = ApiClient
					.getMidiasRelacionadas(activity, midiaId);
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// On unknown host an empty Midias is returned, so the broadcast still goes out.
			midiasRelacionadas = new Midias();
		}
		return midiasRelacionadas;
	}

	@Override
	protected void onPostExecute(Midias midiasRelacionadas) {
		// Nothing is broadcast only when the API call itself returned null.
		if (midiasRelacionadas != null) {

			// define intent do broadcast
			Intent intent = new Intent(INTENT);

			// atualiza a intent disparada e envia para a lista de midias
			// relacionadas
			intent.putExtra("midiasRelacionadas", midiasRelacionadas);
			// Receivers read the result from the extra "midiasRelacionadas".
			activity.sendBroadcast(intent);

			super.onPostExecute(midiasRelacionadas);
		}
	}

}
