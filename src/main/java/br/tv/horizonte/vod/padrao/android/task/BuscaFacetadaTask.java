/*
 * Fetches facet filters for a parent key and nature off the UI thread. It keeps the entries of
 * each filter group whose name equals the nature and broadcasts them as an ArrayList inside the
 * app.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Filtro;
import br.tv.horizonte.vod.padrao.android.vo.Filtros;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class BuscaFacetadaTask extends AsyncTask<Void, Void, ArrayList<Filtro.Item.ItemFiltro>> {
	public static String INTENT = "BUSCA_FACETADA_TASK_INTENT";
	private BaseActivity activity = null;
	private String paiKey = "";
    private String natureza = "";

	   
	public BuscaFacetadaTask(BaseActivity activity, String paiKey,String natureza) {
		super();
		this.activity = activity;
		this.paiKey = paiKey;
		this.natureza = natureza;

	}


	@Override
	protected  ArrayList<Filtro.Item.ItemFiltro> doInBackground(Void... params) {
		 ArrayList<Filtro.Item.ItemFiltro> filtrosFinal = null;
		try {
			Filtros filtros = ApiClient.getFiltros(this.activity, this.paiKey, this.natureza);

			if (filtros != null && filtros.getFiltros() != null
					&& filtros.getFiltros().getItens() != null) {
				filtrosFinal = new ArrayList<Filtro.Item.ItemFiltro>();

				// Groups are matched by exact name. Entries from several matching groups are
				// joined in order, and no match gives an empty list.
				for (Filtro.Item filtro : filtros.getFiltros().getItens()) {

					// getNome is called on every group, so each group must have a name.
					if (filtro.getNome().equals(natureza)) {
						for (Filtro.Item.ItemFiltro itemFiltro : filtro.getItemFiltro()) {
							Log.d("Nome Item Filtro - ", "" + itemFiltro.getNome());
							filtrosFinal.add(itemFiltro);
						}						
					}
				}
			}

			else {
				// A missing response or missing nested lists give an empty list, not null.
				filtrosFinal = new ArrayList<Filtro.Item.ItemFiltro>();
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			// An unknown host also gives an empty list, so the receiver cannot tell a network
			// failure from no matches.
			filtrosFinal = new ArrayList<Filtro.Item.ItemFiltro>();
		}

		return filtrosFinal;
	}


	@Override
	protected void onPostExecute(ArrayList<Filtro.Item.ItemFiltro> filtros) {
		// doInBackground returns an empty list rather than null on every handled failure, so a
		// broadcast is sent even when the list is empty.
		if (filtros != null) {
			Intent serverIntent = new Intent(BuscaFacetadaTask.INTENT);
			serverIntent.setPackage(activity.getPackageName());
			serverIntent.putExtra("filtros", filtros);
			activity.sendBroadcast(serverIntent);
			super.onPostExecute(filtros);
		}
	}
	
}
