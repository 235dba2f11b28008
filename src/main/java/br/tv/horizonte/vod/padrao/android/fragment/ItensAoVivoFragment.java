package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.AoVivoItensAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.AoVivoReceiver;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows the items of a live event and a count of those that carry a video id. The data arrives
 * through AoVivoReceiver after AoVivoTask broadcasts AoVivoTask.INTENT.
 */
public class ItensAoVivoFragment extends BaseFragment {
	
	private ListView listView = null;
	
	private BroadcastReceiver aoVivoReceiver = new AoVivoReceiver(this);
	
	ArrayList<Midia> midias = null;
	private BaseActivity activity = null;

	/**
	 * The title is not used and no arguments are set here, yet updateMidias reads the "montaVideo"
	 * argument, so the caller must supply arguments.
	 */
	public static ItensAoVivoFragment newInstance(final String title) {
		return new ItensAoVivoFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		activity = getBaseActivity();
		
		if(activity != null){
			
			HttpCommon.checkConnection(activity);
			
			activity.showLoading();
			
			new AoVivoTask(activity, true).execute();
		}
		
	}
	
	public void updateMidias(AoVivo aoVivo) {
		
		AppPrefs prefs = new AppPrefs(getActivity());
		
		ArrayList<Midia> midiasVideo = new ArrayList<Midia>();
		Boolean temAoVivo = prefs.getBoolean(activity.getApplicationContext(), AppPrefs.TEM_AO_VIVO);
		// With a live event, the first event's media list is used; an answer with no live event in
		// it (a request that failed) leaves midias as it was.
		if (temAoVivo) {
			if (aoVivo.getAovivo() != null && !aoVivo.getAovivo().isEmpty())
				midias = aoVivo.getAovivo().get(0).getMidias();
		}
		else{
			try {
				// A copy: the activity and the videos tab read the same extra, and every broadcast
				// runs this again. Without the "midiasEvento" extra the copy throws and is caught,
				// midias stays null, and nothing below runs. An empty list throws at remove(0) and stays empty.
				midias = new ArrayList<Midia>((ArrayList<Midia>)getActivity().getIntent().getSerializableExtra("midiasEvento"));
				midias.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (midias != null) {
			// Items whose id equals Long.MIN_VALUE are left out of the count, but the adapter and
			// the height below still use the full midias list.
			for (Iterator<Midia> iterator = midias.iterator(); iterator.hasNext();) {
				Midia midia = iterator.next();
				if(midia.getIdGloboVideos() != Long.MIN_VALUE)
					midiasVideo.add(midia);
				
			}
			
			RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutQuantidadeVideos);
			TextView quantidadeVideos = (TextView) getActivity().findViewById(R.id.quantidadeVideos);
			
			listView = (ListView) activity.findViewById(R.id.listViewItensAoVivo);
			
			if(midiasVideo.size() == 0){
				if (quantidadeVideos != null && relativeLayout != null) {
					relativeLayout.setVisibility(View.GONE);
				}
				
			}else{
				if (quantidadeVideos != null && relativeLayout != null) {
					quantidadeVideos.setText(""+midiasVideo.size());
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
			
			if (listView != null) {
				
				listView.setScrollContainer(false);
				
				listView.setAdapter(new AoVivoItensAdapter(this, R.layout.item_ao_vivo, midias, getArguments().getBoolean("montaVideo")));
				
				LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.ItensAoVivo);
				
				// Fixes the container height to every row plus its divider so the non-scrolling
				// list shows all rows. For example, 4 items give 4 * row height + 4 * divider;
				// the row height goes through dpToPx, the divider is already in pixels.
				if(linearLayout != null)
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							(midias.size() * AppCommon.dpToPx(getResources().getInteger(R.integer.ao_vivo_list_height), activity)) + (midias.size() * listView.getDividerHeight()) ));

			}
		}

	}
	
	@Override
	public void onDestroy() {		
		try {
			getActivity().unregisterReceiver(aoVivoReceiver);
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
		// The receiver is registered on each resume. It is unregistered in onPause and again in
		// onDestroy; the second call fails and the empty catch absorbs it.
		activity.registerReceiver(aoVivoReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(aoVivoReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}
}
