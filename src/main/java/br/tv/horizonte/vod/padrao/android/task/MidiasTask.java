package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;

/**
 * Task para obtenção das mídias de uma categoria ou de um filtro (facet).
 * 
 */
public class MidiasTask extends AsyncTask<Void, Void, Midias> {

	public static String INTENT = "MIDIAS_TASK_INTENT";

	private String categoriaKey = ""; // identificador da categoria
	/**
	 * An empty toFacet means category mode. Any other value makes doInBackground query by facet
	 * instead.
	 */
	private String toFacet = "";
	private int page = 1; // número da página a comerçar a exibição
	private boolean atualizar = false; // valor indicador de atualização da lista

	private BaseActivity activity = null; // atividade acionada

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade de midias acionada
	 * @param categoriaKey
	 *            identificador da categoria
	 */
	public MidiasTask(BaseActivity activity, String categoriaKey, int page, boolean atualizar) {
		super();
		this.activity = activity;
		this.categoriaKey = categoriaKey;
		this.page = page;
		this.atualizar = atualizar;
	}
	
	/**
	 * The position of the String before the activity is what selects this facet constructor over
	 * the category one.
	 */
	public MidiasTask(String toFacet, BaseActivity activity, int page, boolean atualizar) {
		super();
		this.activity = activity;
		this.toFacet = toFacet;
		this.page = page;
		this.atualizar = atualizar;
	}
	
	@Override
	protected Midias doInBackground(Void... params) {
		Midias midias = null;
		try {
			// A non-empty facet takes precedence, and categoriaKey is ignored in that case.
			if(!"".equals(toFacet)){
				midias = ApiClient.getMidias(activity, "", "", toFacet, page);
			}else{
				midias = ApiClient.getMidias(activity, categoriaKey, "", page);
			}
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// On unknown host an empty Midias is broadcast with the same atualizar flag.
			midias = new Midias();
		}
		return midias;
	}

	@Override
	protected void onPostExecute(Midias midias) {
		if (midias != null) {
			
			// define intent do broadcast
			Intent intent = new Intent(INTENT);

			// atualiza a intent disparada e envia para a lista de midias
			intent.putExtra("midias", midias);
			// The atualizar flag travels with the list under the key "atualizar".
			intent.putExtra("atualizar", atualizar);
			// The action value is shared with MetadadosTask and ComoFazerTask broadcasts.
			activity.sendBroadcast(intent);

			super.onPostExecute(midias);
		}
	}

}
