/*
 * Lists facet filters for a search: onCreate reads paiKey, natureza and pathSlug, so the setters
 * must run before it. It shows the loading state, tracks a view and starts BuscaFacetadaTask. The
 * filters reach updateFiltros, which binds them to the list; a click opens FacetMidiasActivity
 * with the filter's URL, a derived pathSlug and a title. The receiver listens for
 * BuscaFacetadaTask.INTENT only between onResume and onPause.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.FacetMidiasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.BuscaFacetadaAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.receiver.BuscaFacetadaReceiver;
import br.tv.horizonte.vod.padrao.android.task.BuscaFacetadaTask;
import br.tv.horizonte.vod.padrao.android.vo.Filtro.Item.ItemFiltro;

import java.util.ArrayList;

public class BuscaFacetadaFragment extends BaseFragment {

	private BroadcastReceiver buscaFacetadaReceiver = new BuscaFacetadaReceiver(this);
	
	private BaseActivity activity = null;
	
	private String paiKey = "";
	
	private String natureza = "";
	
	private String pathSlug = "";
	
	private ArrayList<ItemFiltro> filtros = null;

	public static BuscaFacetadaFragment newInstance(String title) {
		return new BuscaFacetadaFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(getActivity());
		
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}
		
		AppCommon.getVodApplication(activity).trackView(getPathSlug() + ((paiKey != null && !"".equals(paiKey)) ? "" : "/todos") );
		
		new BuscaFacetadaTask(activity, paiKey, natureza).execute();
	}
	
	public void updateFiltros(ArrayList<ItemFiltro> filtros){
		this.filtros = filtros;
		
		ListView listView = (ListView) activity.findViewById(R.id.listViewCategorias);
		listView.setAdapter(new BuscaFacetadaAdapter(this, R.layout.item_categoria, this.filtros));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
				// Only rows with a tag react; the tag is cast to the ItemFiltro the row shows.
				if (container.getTag() != null) {
					ItemFiltro filtro = (ItemFiltro) container.getTag();
					Intent intent = new Intent(getActivity(), FacetMidiasActivity.class);
					// The quantity query parameter is raised from 1 to the quantidade_midias
					// integer resource, so the next screen asks for that many media.
					String url = filtro.getUrl().replace("quantidade=1", "quantidade="+getResources().getInteger(R.integer.quantidade_midias));
					// The child path is this path plus the slug of the filter name, e.g. "/busca"
					// and name "Ação" gives "/busca/" plus toSlug("Ação").
					intent.putExtra("pathSlug", getPathSlug() + "/" + StringCommon.toSlug(filtro.getNome()));
					intent.putExtra("toFacet", url);
					intent.putExtra("title", capitalize(filtro.getNome()));
					
					// The intent is built either way but started only when a connection is
					// available.
					if (HttpCommon.checkConnection(getActivity())) {
						startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		try{
			// The receiver may already have been unregistered in onPause; the resulting exception
			// is swallowed.
			getActivity().unregisterReceiver(buscaFacetadaReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BuscaFacetadaTask.INTENT);
		activity.registerReceiver(buscaFacetadaReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try{
			getActivity().unregisterReceiver(buscaFacetadaReceiver);
		}catch(Exception e){}
		super.onPause();
	}
	
	/**
	 * Uppercases only the first character; the line must be non-empty, as charAt(0) throws on "".
	 */
	private String capitalize(String line)
	{
	   return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}

	/**
	 * paiKey, natureza and pathSlug are read in onCreate and on click, so set them before the
	 * fragment is created.
	 */
	public String getPaiKey() {
		return paiKey;
	}

	public void setPaiKey(String paiKey) {
		this.paiKey = paiKey;
	}

	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}

	public String getPathSlug() {
		return pathSlug;
	}

	public void setPathSlug(String pathSlug) {
		this.pathSlug = pathSlug;
	}

}
