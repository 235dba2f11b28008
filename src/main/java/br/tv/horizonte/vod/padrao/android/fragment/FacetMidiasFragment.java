/*
 * Lists a facet's media with infinite scroll. onCreate shows loading, tracks the path slug and
 * starts a MidiasTask for page 1, and a MidiasReceiver for MidiasTask.INTENT is registered while
 * the fragment is resumed. updateMidias keeps the Midias, sets the list adapter, opens
 * MetadadosActivity on a tap and installs a scroll listener. When the last row is fully shown,
 * that listener fetches the next page on a background thread and appends it on the UI thread. The
 * page counter, loading flag, footer and hand-off fields are shared between the listener and those
 * runnables.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.MidiasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.MidiasReceiver;
import br.tv.horizonte.vod.padrao.android.task.MidiasTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class FacetMidiasFragment extends BaseFragment {
	/**
	 * Built with a reference to this fragment; it is registered in onResume.
	 */
	private BroadcastReceiver midiasReceiver = new MidiasReceiver(this);
	private BaseActivity activity = null;
	/**
	 * Passed to every MidiasTask; it must be set before onCreate, which starts the first task, or
	 * that task gets the empty string.
	 */
	private String toFacet = "";
	/**
	 * Used as the tracking path and as the prefix of each item's pathSlug extra.
	 */
	private String pathSlug = "";
	private String natureza = "";
	private Midias midias = null;
	/**
	 * Set true when a scroll fetch starts and cleared on the UI thread once the result has been
	 * handled, so load refuses to start a second fetch meanwhile.
	 */
	protected boolean loading = false;
	/**
	 * The first request asks for page 1; each accepted update and each page a scroll fetch adds
	 * moves it forward, so a page that fails is asked again.
	 */
	int page = 1;
	/**
	 * Inflated again on every accepted update; this same instance is added while more records
	 * exist and removed after a page is appended.
	 */
	protected View footerView;
	ListView listView;
	
	/**
	 * Handed from the background fetch to the UI runnable that appends them to the adapter.
	 */
	ArrayList<Midia> midiasNextPage = null;
	Midias resultados = null;
	
	public static FacetMidiasFragment newInstance(String someText) {
	    return new FacetMidiasFragment();
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(getActivity());

		if(null != activity && !activity.isFinishing()){
			activity.showLoading();
		}
		AppCommon.getVodApplication(activity).trackView(getPathSlug());
		// The first request passes true as its last argument, while scroll fetches pass false and
		// read their result directly through get().
		new MidiasTask(toFacet, activity, page, true).execute();
	}
	
	
	/**
	 * Acts only when atualizar is true. It then advances page, so a first result for page 1 leaves
	 * page at 2, and rebuilds the adapter from the given Midias.
	 */
	public void updateMidias(Midias midias,boolean atualizar) {
		if(atualizar)
		{
			page++;
			this.midias = midias;
			listView = (ListView) activity.findViewById(R.id.listViewMidias);
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
			footerView = inflater.inflate(R.layout.footer, null,false);
			
			// A footer is shown only when the total record count exceeds the page size in
			// R.integer.quantidade_midias; with 45 records and a size of 20 it is added, with 20
			// records it is not.
			if(midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)){
				listView.addFooterView(footerView, null,false);
			}
			
			if (listView != null) {
	    		// The metadados_tipo string resource picks the row layout: thumb rows or card
	    		// rows.
	    		if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
	    			listView.setAdapter(new MidiasAdapter(FacetMidiasFragment.this, R.layout.item_midia, midias.getMidias()));
	    		}else{
	    			listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia_card, midias.getMidias()));
	    		}   
	            
	            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            	@Override
	        		public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
	            		// Taps do nothing while there is no connection.
	            		if(HttpCommon.checkConnection(getActivity())){
	            			Midia midia = FacetMidiasFragment.this.midias.getMidias().get(position);

			                Intent intent = new Intent(getActivity(), MetadadosActivity.class);
			                intent.putExtra("midia", midia);
			                // A path slug of filmes and a media slug of abc give filmes/abc.
			                intent.putExtra("pathSlug", getPathSlug() + "/" + midia.getSlug());
			                startActivity(intent);
	            		}
	        		}
	        	});
	            
	            //Define ação para listview com scroll infinito
	            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
			
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						 if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
				
			                    Log.d("Chegou ao fim do ListView", "Sim");
			                    loading = true;
			                   //Verifica se tem mais conteudo para paginar.
			                    if(midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)) {
				                    // The footer was removed after the previous page arrived, so
				                    // it is added back only when absent.
				                    if(listView.getFooterViewsCount() < 1){
				                    	listView.addFooterView(footerView, null, false);
				                    }
			                    	// The blocking get() below cannot run on the UI thread, so the
			                    	// task is started and awaited from a background thread.
			                    	AppCommon.performOnBackgroundThread(new Runnable() {
										@Override
										public void run() {
											// This requests the current page; page advances when
											// its media are added. With page at 2, this asks for
											// page 2 and leaves page at 3 once it arrives.
											MidiasTask midiasTask = new MidiasTask(toFacet, activity, page, false);
											midiasTask.execute();	
												try {
													// Blocks until the task finishes; a null result only
													// clears loading.
													resultados = midiasTask.get();
													
													if(resultados != null){
														midiasNextPage = resultados.getMidias();
														activity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																// With a footer in place, ListView wraps the adapter
																// in a HeaderViewListAdapter, so the MidiasAdapter
																// is unwrapped before rows are appended.
																MidiasAdapter listAdapter = (MidiasAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
																if(listAdapter != null){
																	 if(midiasNextPage != null){
																		 page++;
																		 for (Midia midia : midiasNextPage) {
																			listAdapter.add(midia);
																		 }
																		((MidiasAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
																		
																			 if(listView.getFooterViewsCount() > 0){
																				 listView.removeFooterView(footerView);
																			}
																	}
																	// Clearing loading here, after the rows are added,
																	// lets the next scroll start the following page.
																	loading = false;
																}
															}
														});
													} else {
														activity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																loading = false;
															}
														});
													}
												} catch (InterruptedException e) {
													e.printStackTrace();
												} catch (ExecutionException e) {
													e.printStackTrace();
												}
										}
			                    	});
			                    }
		                }
		            }
			});
				
			}        	
		}
	}
	
	/**
	 * Returns true only when the last row is the last visible one with its bottom edge inside the
	 * list, the list count is below the total record count, and no fetch is running. The count
	 * includes any footer row: 20 rows plus a footer give 21, which is under 45 records. With rows
	 * 12 to 19 visible, 12 + 8 = 20 equals the total, so a fetch may start.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadMore =
        		firstVisibleItem + visibleItemCount == totalItemCount 
        		&& listView.getChildAt(visibleItemCount - 1) != null && 
        		listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight();
        
        boolean posso = listView.getCount() < midias.getPaginacao().getRegistros()? true:false;
        return posso && loadMore && !loading;

    }
	
	@Override
	public void onDestroy() {
		try {
            // onPause has usually unregistered the receiver already, so the exception raised here
            // is ignored.
            getActivity().unregisterReceiver(midiasReceiver);
        } catch (Exception e) {
            // exception is ok
        }
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter midiasTaskIntentFilter =  new IntentFilter();
		midiasTaskIntentFilter.addAction(MidiasTask.INTENT);
		// MidiasReceiver gets MidiasTask.INTENT results and passes them to updateMidias while the
		// fragment is resumed; onPause and onDestroy both unregister it.
		activity.registerReceiver(midiasReceiver , midiasTaskIntentFilter);
	}
	
	@Override
	public void onPause() { 
		try {
            getActivity().unregisterReceiver(midiasReceiver);
        }
        catch(Exception e) {
            // receiver may already be unregistered
        }
        super.onPause();
	}
	
	public String getPathSlug() {
		return pathSlug;
	}

	public void setPathSlug(String pathSlug) {
		this.pathSlug = pathSlug;
	}

	public String getToFacet() {
		return toFacet;
	}

	public void setToFacet(String toFacet) {
		this.toFacet = toFacet;
	}
	public String getNatureza() {
		return natureza;
	}

	public void setNatureza(String natureza) {
		this.natureza = natureza;
	}
}
