/*
 * Fetches the live event's media and shows only its videos (entries with a real getIdGloboVideos)
 * in a non-scrolling list whose container height is fixed to fit every row. onCreate checks the
 * connection, shows a progress dialog and starts an AoVivoTask, while an AoVivoReceiver built with
 * this fragment listens for AoVivoTask.INTENT between onResume and onPause. updateMidias takes a
 * fetched AoVivo and chooses its list from the TEM_AO_VIVO preference: the first event's media, or
 * the activity's "midiasEvento" extra without its first entry. It then sets the video count badge
 * or the empty text, and at the end it closes the dialog.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.app.ProgressDialog;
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

public class ItensAoVivoVideoFragment extends BaseFragment {
	
	/**
	 * Set in onCreate. onResume registers the receiver through it, and updateMidias uses it for
	 * the package name and dpToPx.
	 */
	private BaseActivity activity = null;
	
	/**
	 * Created with the fragment itself. It only receives between onResume and onPause.
	 */
	private BroadcastReceiver aoVivoReceiver = new AoVivoReceiver(this);
	
	private ListView listView = null;
	
	/**
	 * Kept between calls, so a live answer without events shows the previous list again.
	 */
	ArrayList<Midia> midias = null;
	/**
	 * Shown in onCreate and dismissed at the end of updateMidias. It stays null when onCreate
	 * found no activity or a finishing one.
	 */
	ProgressDialog progressDialog;
	
	public static ItensAoVivoVideoFragment newInstance(final String title) {
		return new ItensAoVivoVideoFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		activity = getBaseActivity();
		
		// When the activity is finishing, no dialog or task is started, and updateMidias later
		// finds progressDialog null.
		if(activity != null && !activity.isFinishing()){
			
			HttpCommon.checkConnection(activity);
			
			progressDialog = new ProgressDialog(getBaseActivity());
			
			if(getResources().getString(R.string.texto_aguardando) != null && progressDialog != null){
				progressDialog.setMessage(getResources().getString(R.string.texto_aguardando));
				progressDialog.show();
			}
			
			// The request runs in the background; its answer reaches this fragment later, not as a
			// return value.
			new AoVivoTask(activity, true).execute();
		}
		
	}
	
	public void updateMidias(AoVivo aoVivo) {
		
		ArrayList<Midia> midiasVideo = new ArrayList<Midia>();

		AppPrefs prefs = new AppPrefs(getActivity());
		
		listView = (ListView) getActivity().findViewById(R.id.listViewItensAoVivoVideo);
		
		Boolean temAoVivo = prefs.getBoolean(getActivity().getApplicationContext(), AppPrefs.TEM_AO_VIVO);
		if (temAoVivo) {
			// An answer with no live event in it (a request that failed) leaves midias as it was.
			if (aoVivo.getAovivo() != null && !aoVivo.getAovivo().isEmpty())
				midias = aoVivo.getAovivo().get(0).getMidias();
		}
		else{
			try {
				// A copy, as in ItensAoVivoFragment. A missing extra leaves midias null after the
				// caught exception, so only the dialog dismissal below runs.
				midias = new ArrayList<Midia>((ArrayList<Midia>)getActivity().getIntent().getSerializableExtra("midiasEvento"));
				// The first entry of the event's media is dropped, so only the entries after it
				// are considered.
				midias.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (midias != null) {
			// Entries whose getIdGloboVideos is Long.MIN_VALUE are left out. For example, 5 media
			// with 2 such entries give 3 listed rows and a badge of 3.
			for (Iterator<Midia> iterator = midias.iterator(); iterator.hasNext();) {
				Midia midia = iterator.next();
				if(midia.getIdGloboVideos() != Long.MIN_VALUE)
					midiasVideo.add(midia);
				
			}
			
			RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayoutQuantidadeVideos);
			TextView quantidadeVideos = (TextView) getActivity().findViewById(R.id.quantidadeVideos);
			
			if(midiasVideo.size() == 0){
				
				// The empty-text view is looked up by resource name instead of R.id, so a layout
				// without textViewEmptyVideo only skips this step.
				if(getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName()))!=null)
					getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName())).setVisibility(View.VISIBLE);
				
				listView.setVisibility(View.GONE);
				
				if (quantidadeVideos != null && relativeLayout != null) {
					relativeLayout.setVisibility(View.GONE);
				}
				
			}else{
				if(getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName()))!=null)
					getActivity().findViewById(getActivity().getResources().getIdentifier("textViewEmptyVideo", "id", activity.getPackageName())).setVisibility(View.GONE);
				
				// Unlike ItensAoVivoFragment, the adapter gets only the filtered videos, and its
				// last argument is fixed to true rather than read from the arguments.
				listView.setAdapter(new AoVivoItensAdapter(this, R.layout.item_ao_vivo, midiasVideo, true));
				
				LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.ItensAoVivoVideo);
				// Height is count * (row + divider). For example, 2 videos give 2 * row height + 2
				// * divider; only the row height goes through dpToPx, the divider is in pixels.
				if(linearLayout != null)
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							(midiasVideo.size() * AppCommon.dpToPx(getResources().getInteger(R.integer.ao_vivo_list_height), activity)) + (midiasVideo.size() * listView.getDividerHeight()) ));
				
				// Scrolling is left to the enclosing layout. That is why the container height was
				// fixed just above.
				listView.setScrollContainer(false);
				
				listView.setVisibility(View.VISIBLE);
				
				if (quantidadeVideos != null && relativeLayout != null) {
					quantidadeVideos.setText(""+midiasVideo.size());
					relativeLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Runs on every path, including when midias stayed null, so the dialog from onCreate is
		// always closed once an answer arrives.
		if(progressDialog != null){
			progressDialog.dismiss();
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
		// Registered on each resume. It is unregistered in onPause and onDestroy, and the repeated
		// unregister failure is absorbed by the empty catch.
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
