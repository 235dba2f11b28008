/*
 * Shows a level of the category tree. onCreate uses paiKey and natureza, shows the loading state,
 * records a view under pathSlug and starts CategoriasTask. The result is passed to
 * updateCategorias, which binds the categories to the list. A click either opens another
 * CategoriasActivity one level down or opens MidiasActivity for the category's media. The receiver
 * listens for CategoriasTask.INTENT only between onResume and onPause, and the setters must run
 * before onCreate.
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
import br.tv.horizonte.vod.padrao.android.CategoriasActivity;
import br.tv.horizonte.vod.padrao.android.MidiasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.CategoriasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.CategoriasReceiver;
import br.tv.horizonte.vod.padrao.android.task.CategoriasTask;
import br.tv.horizonte.vod.padrao.android.vo.Categoria;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;

public class CategoriasFragment extends BaseFragment {

	private BroadcastReceiver categoriasReceiver = new CategoriasReceiver(this);
	
	private BaseActivity activity = null;
	
	private String paiKey = "";
	
	private String natureza = "";
	
	private String pathSlug = "";
	
	private Categorias categorias = null;

	public static CategoriasFragment newInstance(String title) {
		return new CategoriasFragment();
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
		
		new CategoriasTask(activity, paiKey, natureza).execute();
	}
	
	public void updateCategorias(Categorias categorias){
		this.categorias = categorias;
		
		ListView listView = (ListView) activity.findViewById(R.id.listViewCategorias);
		// The adapter shows the list held inside the Categorias result.
		listView.setAdapter(new CategoriasAdapter(this, R.layout.item_categoria, this.categorias.getCategorias()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
				// Rows without a tag are ignored; the tag holds the row's Categoria.
				if (container.getTag() != null) {
					Categoria categoria = (Categoria) container.getTag();
					Intent intent = null;
					// A "tema" model with child themes opens another category level and passes
					// natureza on. A "tema" model without child themes falls through to the media
					// screen, even if getFilhos is above zero.
					if (categoria.getModelo().indexOf("tema") != -1 && categoria.getTemasFilhos().size() > 0) {
						intent = new Intent(getActivity(), CategoriasActivity.class);
						intent.putExtra("paiKey", categoria.getKey());
						intent.putExtra("natureza", getNatureza());
						intent.putExtra("pathSlug", getPathSlug() + "/" + categoria.getSlug());
						intent.putExtra("title", categoria.getTitulo());
					} else if (categoria.getModelo().indexOf("tema") == -1 && categoria.getFilhos() > 0) {
						intent = new Intent(getActivity(), CategoriasActivity.class);
						intent.putExtra("paiKey", categoria.getKey());

						// Season models take their path and title from the title, e.g. title "2"
						// gives "/temporada-2" and "Temporada 2"; other models use the slug and
						// the plain title.
						if (categoria.getModelo().indexOf("temporada") != -1) {
							intent.putExtra("pathSlug", getPathSlug() + "/temporada-" + categoria.getTitulo());
							intent.putExtra("title", "Temporada " + categoria.getTitulo());
						} else {
							intent.putExtra("pathSlug", getPathSlug() + "/" + categoria.getSlug());
							intent.putExtra("title", categoria.getTitulo());
						}
					} else {
						// A leaf category opens the media list. Its key is passed as a ready query
						// fragment, e.g. key "abc" becomes "&categoria_key=abc".
						intent = new Intent(getActivity(), MidiasActivity.class);
						intent.putExtra("categoriaKey", "&categoria_key=" + categoria.getKey());

						if (categoria.getModelo().indexOf("temporada") != -1) {
							intent.putExtra("pathSlug", getPathSlug() + "/temporada-" + categoria.getTitulo());
							intent.putExtra("title", "Temporada " + categoria.getTitulo());
						} else {
							intent.putExtra("pathSlug", getPathSlug() + "/" + categoria.getSlug());
							intent.putExtra("title", categoria.getTitulo());
						}
					}

					// The intent is started only when a connection is available.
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
			// unregisterReceiver throws when onPause has already unregistered the receiver; the
			// catch swallows that.
			getActivity().unregisterReceiver(categoriasReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CategoriasTask.INTENT);
		activity.registerReceiver(categoriasReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try{
			getActivity().unregisterReceiver(categoriasReceiver);
		}catch(Exception e){}
		super.onPause();
	}

	/**
	 * These values are read in onCreate and on click, so set them before the fragment is created.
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
