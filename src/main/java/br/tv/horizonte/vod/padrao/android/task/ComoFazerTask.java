package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.fragment.ComoFazerFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;

/**
 * Task para obtenção dos dados da mídia.
 * 
 */
public class ComoFazerTask extends AsyncTask<Void, Void, Midias> {

	public static String INTENT = "MIDIAS_TASK_INTENT";

	private ComoFazerFragment fragment = null; // fragmento de metadados da mídia
	private Midia midia = null;

	/**
	 * Construtor do Task.
	 * 
	 * @param fragment
	 *            fragmento de metadados da mídia
	 * @param midia
	 *            mídia pesquisada
	 */
	public ComoFazerTask(ComoFazerFragment fragment, Midia midia) {
		super();
		this.fragment = fragment;
		this.midia = midia;
	}

	@Override
	protected Midias doInBackground(Void... params) {
		try {
			// When the fragment has no activity, no request is made and null is returned.
			if (fragment.getBaseActivity() != null) {
				// Application info is refreshed before the media is requested. An unknown host
				// here also skips the media request.
				AppCommon.getVodApplication(fragment.getBaseActivity()).setInfo(
						ApiClient.getInfo(fragment.getBaseActivity()));
				// Asks for page 1, with an empty category and the media id as text.
				return ApiClient.getMidias(fragment.getBaseActivity(), "",
						"" + midia.getId(), 1);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Midias midias) {
		// The activity is checked again because it may be gone by the time the result arrives.
		if (midias != null && fragment.getBaseActivity() != null) {

			// define intent do broadcast
			Intent intent = new Intent(MetadadosTask.INTENT);

			// atualiza a intent disparada e envia para o fragmento de metadados
			intent.putExtra("midias", midias);
			// The action used is MetadadosTask.INTENT, which equals this class's INTENT and
			// MidiasTask.INTENT, so receivers of any of them get this broadcast.
			fragment.getBaseActivity().sendBroadcast(intent);

			super.onPostExecute(midias);
		}
	}

}
