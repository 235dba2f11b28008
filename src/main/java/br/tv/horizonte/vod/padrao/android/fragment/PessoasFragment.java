package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MidiasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.PessoasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.PessoasReceiver;
import br.tv.horizonte.vod.padrao.android.task.PessoasTask;
import br.tv.horizonte.vod.padrao.android.vo.Pessoa;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;

public class PessoasFragment extends BaseFragment {

	ListView listView;

	private BroadcastReceiver pessoasReceiver = new PessoasReceiver(this);

	private BaseActivity activity = null;

	/**
	 * paiKey, natureza and pathSlug must be set through their setters before onCreate for the
	 * request and the tracked view to use them.
	 */
	private String paiKey = "";
	
	private String natureza = "";
	
	private String pathSlug = "";

	private Pessoas pessoas = null;

	public static PessoasFragment newInstance(final String title) {
		return new PessoasFragment();
	}
	
	Pessoas resultados = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();
		
		HttpCommon.checkConnection(getActivity());

		if(activity != null && !activity.isFinishing()){
			activity.showLoading();
		}
		
		AppCommon.getVodApplication(activity).trackView(getPathSlug()+(getPaiKey() != null && !"".equals(getPaiKey()) ? "" : "/todos"));

		new PessoasTask(activity, paiKey, natureza).execute();

	}

	public void updatePessoas(Pessoas pessoas) {

		this.pessoas = pessoas;

		listView = (ListView) activity.findViewById(R.id.listViewCategorias);

		// Each call replaces the adapter and the click listener with ones for the new list.
		listView.setAdapter(new PessoasAdapter(this, R.layout.item_categoria, this.pessoas.getPessoas()));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertedView, int position, long positionId) {
				// Rows with no tag are ignored. The tag is cast to Pessoa, so the row views must
				// store a Pessoa there.
				if (convertedView.getTag() != null) {
					
					Pessoa pessoa = (Pessoa) convertedView.getTag();
					Intent intent = new Intent(getActivity(), MidiasActivity.class);
					intent.putExtra("natureza", getNatureza());
					intent.putExtra("pathSlug", getPathSlug()+"/"+pessoa.getSlug());
					intent.putExtra("title", pessoa.getNome());
					// The person filter is passed as a query fragment. For example, a key of 12
					// gives "&pessoa_key=12".
					intent.putExtra("categoriaKey", "&pessoa_key=" + pessoa.getKey());
					// The intent is built first, but it is only started when a connection is
					// available.
					if(HttpCommon.checkConnection(getActivity()))
						startActivity(intent);

				}

			}
		});

	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(pessoasReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PessoasTask.INTENT);
		// Registered on each resume and unregistered in both onPause and onDestroy. The second
		// attempt fails inside the empty catch.
		activity.registerReceiver(pessoasReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(pessoasReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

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
