/*
 * Shows a paged media list and loads more pages as the user scrolls. onCreate requests the first
 * page with MidiasTask, and a MidiasReceiver built with this fragment listens for
 * MidiasTask.INTENT while resumed. updateMidias with atualizar true stores that page, sets the
 * adapter and installs the click and scroll listeners. A scroll that reaches the last row fetches
 * the next page on a background thread and appends it on the UI thread. The listeners, the load
 * check and the worker share page, loading, midias, midiasNextPage and resultados.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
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

public class MidiasFragment extends BaseFragment {

	/**
	 * Assigned in updateMidias. load() and the scroll worker read it.
	 */
	ListView listView;
	
	/**
	 * Loading row shown under the list while more pages are being fetched. It is added with
	 * isSelectable false, so it takes no clicks.
	 */
	protected View footerView;

	private BroadcastReceiver midiasReceiver = new MidiasReceiver(this);

	private BaseActivity activity = null;

	/**
	 * categoriaKey and pathSlug are only picked up by onCreate's request and tracked view if their
	 * setters are called before onCreate.
	 */
	private String categoriaKey = "";
	private String pathSlug = "";

	/**
	 * First page and its paging totals. The click listener indexes into its list, and load()
	 * compares against its registros.
	 */
	private Midias midias = null;
	
	/**
	 * Set true when a scroll load starts. It is cleared on the UI thread when the answer arrives,
	 * whether or not it holds media.
	 */
	protected boolean loading = false;
	
	/**
	 * Next page to request. It starts at 1, the first update raises it to 2, and each page a scroll
	 * load adds raises it again, so requests go 2, 3, 4 and so on; a page that fails is asked again.
	 */
	int page = 1;
	
	/**
	 * Written by the background worker and read in the runnable it posts to the UI thread.
	 */
	ArrayList<Midia> midiasNextPage = null;
	Midias resultados = null;

	public static MidiasFragment newInstance(final String title) {
		return new MidiasFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		HttpCommon.checkConnection(getActivity());
		
		if(activity != null && !activity.isFinishing()){
			activity.showLoading();
		}

		AppCommon.getVodApplication(activity).trackView(getPathSlug());

		new MidiasTask(activity, categoriaKey, page, true).execute();

	}

	/**
	 * With atualizar false nothing is changed.
	 */
	public void updateMidias(Midias midias, boolean atualizar) {

		if(atualizar){
			// After the first page the counter is 2, so the first scroll load asks for page 2.
			page++;
			this.midias = midias;
	
			listView = (ListView) activity.findViewById(R.id.listViewMidias);
			
	        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        footerView =  inflater.inflate(R.layout.footer, null, false);
	        // The footer is added only when the total record count exceeds one page. For example,
	        // 45 records with a page size of 20 add it. It is added before setAdapter, which older
	        // Android versions require for footer views.
	        if(this.midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias))
	        	listView.addFooterView(footerView, null, false);
	
			if (listView != null) {
	
				// A metadados_tipo of "thumb" picks the item_midia rows. Any other value picks the
				// card layout.
				if(getResources().getString(R.string.metadados_tipo).equals("thumb"))
					listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia, this.midias.getMidias()));
				else
					listView.setAdapter(new MidiasAdapter(this, R.layout.item_midia_card, this.midias.getMidias()));
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View convertedView, int position, long positionId) {
						if (HttpCommon.checkConnection(getActivity())) {
							// The position indexes the stored page list directly. The footer
							// cannot be clicked, so it never reaches this.
							Midia midia = MidiasFragment.this.midias.getMidias().get(position);
							Intent intent = new Intent(getActivity(), MetadadosActivity.class);
							intent.putExtra("midia", midia);
							intent.putExtra("pathSlug", getPathSlug()+"/"+midia.getSlug());
							startActivity(intent);
						}
					}
				});
				
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		            
		            @Override
		            public void onScrollStateChanged(AbsListView view, int scrollState) {
		               
		            }
		 
		            @Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            	// Called on every scroll event. load() decides whether this one starts a
		            	// fetch.
		            	if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
		            		Log.d("Chegou ao fim do ListView", "Sim");
		            		loading = true;
			                // This is the same condition that added the footer before setAdapter,
			                // so by now getAdapter() returns the HeaderViewListAdapter wrapper
			                // cast at 517.
			                if(midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)){
			                	if(listView.getFooterViewsCount() < 1)
			                		listView.addFooterView(footerView, null, false);
			                	
			                	// get() below blocks until the task finishes, so the request waits
			                	// off the UI thread.
			                	AppCommon.performOnBackgroundThread(new Runnable() {
			                	
									@Override
									public void run() {
										// Reads page when the worker runs. page only moves forward
										// after a page with media is appended.
										MidiasTask midiasTask = new MidiasTask(activity, categoriaKey, page, false);
										midiasTask.execute();
										try {
											resultados = midiasTask.get();
											if(resultados != null){
												midiasNextPage = resultados.getMidias();
												
												activity.runOnUiThread(new Runnable() {
	
													@Override
													public void run() {
														// The rows are appended through the adapter wrapped
														// by the footer's HeaderViewListAdapter.
														MidiasAdapter midiaAdapter = (MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
														if(midiaAdapter != null){
															if(midiasNextPage != null) {
																page++;
																for (Midia midia : midiasNextPage) {
																	midiaAdapter.add(midia);
																}
																
																((MidiasAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
																// The footer is removed once rows are appended. The
																// next qualifying scroll adds it again before its
																// request.
																if(listView.getFooterViewsCount() > 0)
																	listView.removeFooterView(footerView);
															
															}
				
															// loading is cleared only once the request has
															// answered, so onScroll starts no second request
															// while a page is in flight.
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
	
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The list must show its last item with that row's bottom inside the list. For example,
		// first 10 plus 6 visible equals a total of 16, and child 5 must end at or above the
		// list's height.
		boolean reachBottom = firstVisibleItem + visibleItemCount == totalItemCount
			&& listView.getChildAt(visibleItemCount -1) != null
			&& listView.getChildAt(visibleItemCount -1).getBottom() <= listView.getHeight();
		
		// More records remain while the row count is below registros. getCount includes the
		// footer, so 40 rows plus the footer against 45 records still counts as true.
		boolean currentStateLoading = listView.getCount() < midias.getPaginacao().getRegistros()?true:false;
		
		// A fetch starts only when all three hold: more records remain, the bottom is reached, and
		// no request is in flight.
		return currentStateLoading && reachBottom && !loading?true:false;
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(midiasReceiver);
		} catch (Exception e) {
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MidiasTask.INTENT);
		activity.registerReceiver(midiasReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(midiasReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	public String getCategoriaKey() {
		return categoriaKey;
	}

	public void setCategoriaKey(String categoriaKey) {
		this.categoriaKey = categoriaKey;
	}

	public String getPathSlug() {
		return pathSlug;
	}

	public void setPathSlug(String pathSlug) {
		this.pathSlug = pathSlug;
	}
}
