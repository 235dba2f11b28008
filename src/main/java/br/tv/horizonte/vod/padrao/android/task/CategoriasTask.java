package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Categoria;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Task para carregamento da lista de categorias definidas para a aplicação.
 * Não são listadas as categorias que não possuam nenhum filho nem mídias cadastradas.
 * 
 */
public class CategoriasTask extends AsyncTask<Void, Void, Categorias> {

	public static String INTENT = "CATEGORIAS_TASK_INTENT";

	private BaseActivity activity = null; // atividade acionada

	private String paiKey = ""; // pai
	
	private String natureza = ""; // natureza

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade de categorias acionada
	 * @param paiKey
	 *            categoria-pai pesquisada           
	 * @param natureza
	 *            natureza das categorias informada
	 */
	public CategoriasTask(BaseActivity activity, String paiKey, String natureza) {
		super();
		this.activity = activity;
		this.paiKey = paiKey;
		this.natureza = natureza;
	}

	@Override
	protected Categorias doInBackground(Void... params) {
		Categorias categorias = null;
		try {
			// obtém as categorias filhas da categoria-pai na natureza informada e define para serem apresentadas
			categorias = ApiClient.getCategorias(activity, paiKey, natureza);

			// define a lista de categorias com pelo menos 1 filho ou 1 mídia relacionada
			ArrayList<Categoria> categoriasArrayList = new ArrayList<Categoria>();
			// A null result from the API is replaced by an empty Categorias, so this method never
			// returns null for that case.
			if (categorias != null) {
				for (Categoria categoria : categorias.getCategorias()) {
					// A category is kept when it has at least one child or at least one media. For
					// example, filhos 0 and midias 3 is kept, while filhos 0 and midias 0 is
					// dropped.
					if (categoria.getFilhos() > 0 || categoria.getMidias() > 0) {
						categoriasArrayList.add(categoria);
					}
				}

				// atualiza a lista de categorias na classe
				categorias.setCategorias(categoriasArrayList);
			} else {
				categorias = new Categorias();
			}

		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no stack de log
			e.printStackTrace();
			// On unknown host the broadcast still goes out, carrying an empty Categorias.
			categorias = new Categorias();
		}
		return categorias;
	}

	@Override
	protected void onPostExecute(Categorias categorias) {
		if (categorias != null) {

			// define intent do broadcast
			Intent intent = new Intent(INTENT);

			// atualiza a intent disparada e envia para a lista de categorias
			intent.putExtra("categorias", categorias);
			// Receivers must listen for the INTENT action and read the extra "categorias".
			activity.sendBroadcast(intent);

			super.onPostExecute(categorias);
		}
	}

}
