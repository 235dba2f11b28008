package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Task para carregamento da lista de destaques.
 * 
 */
public class DestaquesTask extends AsyncTask<Void, Void, Destaques> {

	public static String INTENT = "DESTAQUES_TASK_INTENT";

	private BaseActivity activity = null; // atividade acionada

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade de destaques acionada
	 */
	public DestaquesTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Destaques doInBackground(Void... params) {
		Destaques destaques = null;
		try {
			// obtém os destaques de acordo com o serviço defino para a aplicação
			destaques = ApiClient.getDestaques(activity);
			
			// define a lista de destaques que possuam imagem, título e mídia vigente
			ArrayList<Destaque> destaquesArrayList = new ArrayList<Destaque>();
			if (destaques != null) {
				// Numbers start at 1 and count only the kept highlights, so they stay consecutive.
				// For example, if the second of three is dropped, the others get 1 and 2.
				Long count = 1L;
				for (Destaque destaque : destaques.getDestaques()) {
					// Only the empty string is rejected for image and title. A current, non-null
					// media is also required.
					if (!"".equals(destaque.getImagem())
							&& !"".equals(destaque.getTitulo())
							&& destaque.getMidia() != null
							&& destaque.getMidia().getVigente()) {
						destaque.setNumero(count++);
						destaquesArrayList.add(destaque);
					}
				}

				// atualiza a lista de destaques na classe
				destaques.setDestaques(destaquesArrayList);
			} else {
				// A null API result becomes an empty Destaques, so receivers always get an object.
				destaques = new Destaques();
			}

		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no stack de log
			e.printStackTrace();
			// On unknown host the broadcast still goes out, carrying an empty Destaques.
			destaques = new Destaques();
		}
		return destaques;
	}

	@Override
	protected void onPostExecute(Destaques destaques) {
		if (destaques != null) {

			// define intent do broadcast
			Intent intent = new Intent(INTENT);

			// atualiza a intent disparada e envia para a lista de destaques
			intent.putExtra("destaques", destaques);
			activity.sendBroadcast(intent);

			super.onPostExecute(destaques);
		}
	}

}
