package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;

/**
 * Task para obtenção das mídias favoritas do usuário.
 * 
 */
public class FavoritosTask extends AsyncTask<Void, Void, Midias> {

	public static String INTENT = "FAVORITOS_TASK_INTENT";

	private long vodUser = Long.MIN_VALUE; // usuário (vod)

	private BaseActivity activity = null; // atividade acionada

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade de midias favoritas acionada
	 * @param vodUser
	 *            usuário (vod)
	 */
	public FavoritosTask(BaseActivity activity, long vodUser) {
		super();
		this.activity = activity;
		this.vodUser = vodUser;
	}

	@Override
	protected Midias doInBackground(Void... params) {
		Midias midiasFavoritas = null;
		try {
			// Application info is refreshed first. An unknown host at this step skips the
			// favorites request.
			AppCommon.getVodApplication(activity).setInfo(ApiClient.getInfo(activity));
			midiasFavoritas = ApiClient.getFavoritos(activity, vodUser);
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// A network failure yields an empty Midias, which then goes through the same size
			// check as a real result.
			midiasFavoritas = new Midias();
		}
		return midiasFavoritas;
	}

	@Override
	protected void onPostExecute(Midias midiasFavoritas) {
		if (midiasFavoritas != null) {
			// An empty list swaps the whole content view for the empty-message layout instead of
			// broadcasting. Listeners get nothing in that case.
			if (midiasFavoritas.getMidias().size() == 0) {
				
				// sem favoritos: exibe a mensagem de lista vazia
				activity.dismissLoading();
				activity.setContentView(R.layout.msg_empty_media);
				TextView textViewMidiaEmpty = (TextView)activity.findViewById(R.id.textViewMidiaEmpty);
				textViewMidiaEmpty.setText(activity.getResources().getString(
						R.string.texto_media_empty_favorito));
				activity.findViewById(R.id.textViewMidiaEmpty).setVisibility(View.VISIBLE);
				activity.getPublicidade();

			} else {
				// define intent do broadcast
				Intent intent = new Intent(INTENT);
	
				// atualiza a intent disparada e envia para a lista de midias
				// favoritas
				intent.putExtra("favoritos", midiasFavoritas);
				// Receivers read the list from the extra "favoritos".
				activity.sendBroadcast(intent);
	
				super.onPostExecute(midiasFavoritas);
			}

		}
	}

}
