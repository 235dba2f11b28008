/*
 * Lists scheduled live events. onCreate shows the loading indicator and starts an AoVivoTask, and
 * a receiver for that task's broadcast action is active between onResume and onPause. updateMidias
 * fills the list view, and tapping an event opens AoVivoActivity with that event's name, media and
 * URL.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.AoVivoActivity;
import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.AoVivoListaAdapter;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.AoVivoReceiver;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.util.ArrayList;

public class AoVivoListaFragment extends BaseFragment {
	
	protected View footerView;
	
	ListView listView;
	
	/**
	 * Given this fragment so it can call back into it; registered in onResume and unregistered in
	 * onPause and onDestroy.
	 */
	private BroadcastReceiver aoVivoReceiver = new AoVivoReceiver(AoVivoListaFragment.this);
	
	private BaseActivity activity = null;
	private AoVivo midiasEvento = null;
	
	public static AoVivoListaFragment newInstance(String title) {
		return new AoVivoListaFragment();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this.getBaseActivity();
		
		HttpCommon.checkConnection(activity);

		if (activity != null && !activity.isFinishing()) {
    		activity.showLoading();
		}
		
		new AoVivoTask(activity, true).execute();
		
	}
	
	/**
	 * Needs a non-null midiasEvento, since getAgendados is called on it at once; the list view is
	 * looked up in the activity's layout, and nothing more happens if it is missing.
	 */
	public void updateMidias(AoVivo midiasEvento) { 
		this.midiasEvento = midiasEvento;
		
        listView = (ListView) activity.findViewById(R.id.listViewAoVivo);

        if(listView != null){
        	
        	listView.setAdapter(new AoVivoListaAdapter(AoVivoListaFragment.this, R.layout.item_indice_ao_vivo, midiasEvento.getAgendados()));
        	
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            
    			@Override
    			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
    				
    				if(HttpCommon.checkConnection(AoVivoListaFragment.this.getActivity())) {
    					// The click reads the field at click time, so position indexes the most
    					// recently stored scheduled list, which matches the adapter only while the
    					// adapter was built from that same list.
    					ArrayList<Midia> midias = AoVivoListaFragment.this.midiasEvento.getAgendados().get(position).getMidias();
	
    					Intent intent = new Intent(AoVivoListaFragment.this.getActivity(), AoVivoActivity.class);			    			
					    intent.putExtra("title", AoVivoListaFragment.this.midiasEvento.getAgendados().get(position).getNome());
					    intent.putExtra("midiasEvento", midias);
					    intent.putExtra("urlEvento", AoVivoListaFragment.this.midiasEvento.getAgendados().get(position).getUrl());
	
					    startActivity(intent);
    				}
    				
    			}		 
	
        	});
        }
    }
	
	@Override
    public void onDestroy() {
		
		// Unregistering a receiver that is not registered throws IllegalArgumentException; onPause
		// has usually removed it already, so the error is ignored.
		try {
			getActivity().unregisterReceiver(this.aoVivoReceiver);
		} catch (Exception e) {
		}
	
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AoVivoTask.INTENT);
		activity.registerReceiver(aoVivoReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(this.aoVivoReceiver);
		} catch (Exception e) {
		}
		
		super.onPause();
	}
}
