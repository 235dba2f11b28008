/*
 * Runs a paged media search for the current query and shows the results in a list that loads
 * further pages as the user scrolls to its end. onCreate sends a SearchTask for the first page.
 * updateMidias, given a result with atualizar true, fills the count header, the adapter and the
 * click and scroll listeners. The scroll listener asks load whether to fetch, runs the next
 * SearchTask on a background thread and appends its media on the UI thread. page, loading and
 * midias are shared by these paths: page names the page still to fetch, and loading blocks a
 * second request while one is pending.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.MidiasAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.SearchReceiver;
import br.tv.horizonte.vod.padrao.android.task.SearchTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class SearchFragment extends BaseFragment {

	// member variables
	ListView listView;
	protected View footerView;
	Usuario usuario;
	/**
	 * Built with this fragment; registered for SearchTask.INTENT broadcasts only between onResume
	 * and onPause.
	 */
	private BroadcastReceiver searchReceiver = new SearchReceiver(this);	
	private BaseActivity activity = null;
	private Midias midias = null;
	/**
	 * Minimum value marks an unset id; onCreate overwrites it from the user before the first
	 * search is sent.
	 */
	private long vodUser = Long.MIN_VALUE;
	private String query = "";
	
	/**
	 * Set when a next-page request starts and cleared on the UI thread once that request answers;
	 * while true, load returns false, so scrolling cannot start a second request.
	 */
	protected boolean loading = false;
    /**
     * Next page to request: 1 for the search sent in onCreate, then one higher each time a page of
     * results is taken in.
     */
    int page = 1;
    /**
     * These two are written on the background thread and read by the Runnable posted to the UI
     * thread for the same page.
     */
    ArrayList<Midia> midiasNextPage = null;
	Midias resultados = null;

	public static SearchFragment newInstance(String title) {
		return new SearchFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The user and its vodUser id are read before super.onCreate and are passed to every
		// SearchTask this fragment creates.
		this.usuario = AppCommon.getVodApplication(getActivity()).getUsuario();
        this.vodUser = Long.valueOf(usuario.getVodUser());

		super.onCreate(savedInstanceState);

        this.activity = getBaseActivity();

        // The connection result is not used here; the first search is sent whatever it reports.
        HttpCommon.checkConnection(getActivity());
        // The loading indicator is shown only while the activity is alive; updateMidias dismisses
        // it in both its empty and non-empty branches.
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.showLoading();
        }
        
        // First request, with the current query and page 1; it passes true, where the scroll path
        // passes false.
        new SearchTask(activity, this.vodUser, this.query, this.page, true).execute();
        
	}
	
	/**
	 * With atualizar false nothing happens; later pages are appended by the scroll listener
	 * instead.
	 */
	public void updateMidias(Midias midias, boolean atualizar) {
		
		if (atualizar) {
		
            // After the first page, page becomes 2, which is what the first scroll request sends.
            page++;
            this.midias = midias;

			// An empty result shows a message quoting the query and hides the count row; no list,
			// listeners or footer are set up, so nothing further loads.
			if (midias.getMidias().size() == 0) {

                this.activity.dismissLoading();

				TextView textViewMidiaEmptySearch = (TextView)activity.findViewById(R.id.textViewMidiaEmptySearch);
				if(textViewMidiaEmptySearch!=null){
					textViewMidiaEmptySearch.setText(this.activity.getResources().getString(R.string.texto_search_empty) + " \"" + this.query + "\" foi encontrado.");
					this.activity.findViewById(R.id.linearLayoutBusca_quantidade).setVisibility(View.GONE);
					this.activity.findViewById(R.id.relativeLayoutBuscaEmpty).setVisibility(View.VISIBLE);
				}

			} else {

				TextView quantidade = (TextView)this.activity.findViewById(R.id.busca_quantidade);
				if(quantidade!=null){
					// The singular wording is chosen when the returned list has exactly one item,
					// while the number shown is the pagination total from getRegistros.
					if (midias.getMidias().size() == 1) {
						quantidade.setText(Html.fromHtml(getResources().getString(R.string.texto_quantidade_busca_singular) + " <b>" + midias.getPaginacao().getRegistros() + "</b> vídeo."));
					}
                    else {
						quantidade.setText(Html.fromHtml(getResources().getString(R.string.texto_quantidade_busca) + " <b>" + midias.getPaginacao().getRegistros() + "</b> vídeos."));
					}
					this.activity.findViewById(R.id.relativeLayoutBuscaEmpty).setVisibility(View.GONE);
					this.activity.findViewById(R.id.linearLayoutBusca_quantidade).setVisibility(View.VISIBLE);
				}

                listView = (ListView)this.activity.findViewById(R.id.listViewMidiasSearch);
    			
    			// A new footer view is inflated on each call; this same instance is later added
    			// and removed by the scroll path.
    			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
    			footerView = inflater.inflate(R.layout.footer, null, false);
    			
    			// The footer appears only when the pagination total exceeds the quantidade_midias
    			// resource count. Example: a total of 30 with a count of 20 adds it; a total of 12
    			// does not.
    			if (midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias)) {
    				listView.addFooterView(footerView, null, false);
    			}

    			// The metadados_tipo string picks the row layout: "thumb" uses item_midia_busca,
    			// and any other value uses item_midia_card_busca.
    			if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
	    			listView.setAdapter(new MidiasAdapter(SearchFragment.this, R.layout.item_midia_busca, midias.getMidias()));
    			}else{
					listView.setAdapter(new MidiasAdapter(SearchFragment.this, R.layout.item_midia_card_busca, midias.getMidias()));
    			}
                this.activity.dismissLoading();

                this.activity.findViewById(R.id.SearchActivity).setVisibility(View.VISIBLE);

    	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                        // Connection is checked before reading the clicked media and again before
                        // starting MetadadosActivity with it as the "midia" extra; position
                        // indexes this.midias's list.
                        if (HttpCommon.checkConnection(getActivity())) {

	    				    Midia midia = SearchFragment.this.midias.getMidias().get(position);
	
	                        Intent intent = new Intent(getActivity(), MetadadosActivity.class);
	                        intent.putExtra("midia", midia);

	                        if (HttpCommon.checkConnection(activity)) {
	                            startActivity(intent);
                            }
                        }
    	            }
    	        });
    	        
    			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
    				@Override
    				public void onScrollStateChanged(AbsListView view, int scrollState) { }
    				
    				@Override
    				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (load(firstVisibleItem,visibleItemCount,totalItemCount)) {
							// Set at once on the UI thread, before the background work starts, so
							// later onScroll calls in the same gesture get false from load.
							loading = true;

				            // The footer may have been removed when the previous page arrived, so
				            // it is added back if the list has none.
				            if (midias.getPaginacao().getRegistros() > getResources().getInteger(R.integer.quantidade_midias) && listView.getFooterViewsCount() < 1) {
								listView.addFooterView(footerView, null, false);
							}

							AppCommon.performOnBackgroundThread(new Runnable() {
								public void run() {
				                    // This sends the current page; page advances when its media
				                    // are added, so a page that fails is asked again.
				                    SearchTask midiasTask = new SearchTask(activity, vodUser, query, page, false);
				                    midiasTask.execute();
									
				                	try {

				                		// get blocks this background thread until the task
				                		// finishes; the UI thread is not held.
				                		resultados = midiasTask.get();
				                		
				                		if (resultados != null){
				                			midiasNextPage = resultados.getMidias();
					                    	
											activity.runOnUiThread(new Runnable() {
												public void run() {
																																
													// The list's adapter is unwrapped from
													// HeaderViewListAdapter to reach the MidiasAdapter,
													// which receives each new media.
													MidiasAdapter midiasAdapter = ((MidiasAdapter) ((HeaderViewListAdapter)(listView.getAdapter())).getWrappedAdapter());  
								                    if (midiasAdapter != null) {
								                    	if(midiasNextPage != null){							                    		
								                    		page++;
								                    		for(Midia midia : midiasNextPage){
												                    midiasAdapter.add(midia);												                    
								                    		}
								                    		((MidiasAdapter) ((HeaderViewListAdapter)(listView.getAdapter())).getWrappedAdapter()).notifyDataSetChanged();
								                    		if(listView.getFooterViewsCount() > 0){
								                    			listView.removeFooterView(footerView);
								                    		}
								                    	}
								                    	// loading is cleared once the request has answered,
								                    	// here or below when it gave no result.
								                    	loading = false;
								                    }						                    
												}
											});
					                    } else {
											// Without a result, loading is still cleared on the UI
											// thread, so a later scroll can retry.
											activity.runOnUiThread(new Runnable() {
												public void run() {
													loading = false;
												}
											});
					                    }
									} catch (InterruptedException e) {
										// When the task is interrupted or fails, the trace is
										// printed and loading stays true, so load returns false
										// from then on.
										e.printStackTrace();
									} catch (ExecutionException e) {
										e.printStackTrace();
									}		                	
								}
							});
    					}
    				}
    			});
			}
		}
	}

	/**
	 * Returns true only when the last adapter row is on screen with its bottom inside the list,
	 * fewer rows are listed than the pagination total, and no request is pending. Example: first
	 * 15 and visible 5 against a total of 20 meets the first test if child 4's bottom is at most
	 * the list height; with 20 listed and 45 in total there are more rows, so the result is true
	 * unless loading is set.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		boolean loadFlag = false;
		boolean isLastItem = false;
		boolean hasMoreRows = false;

		if ((firstVisibleItem + visibleItemCount == totalItemCount)
			&& (listView.getChildAt((visibleItemCount - 1)) != null)
			&& (listView.getChildAt((visibleItemCount - 1)).getBottom()) <= listView.getHeight()) {

			isLastItem = true;
		}
		if (listView.getCount() < midias.getPaginacao().getRegistros()) {
			hasMoreRows = true;
		}
		if (hasMoreRows && isLastItem && !loading) {
			loadFlag = true;
		}

		return loadFlag;
	}
	
    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws when the receiver is not registered, as happens after
            // onPause has already removed it; the catch absorbs that.
            getActivity().unregisterReceiver(searchReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SearchTask.INTENT);
        // Registers on the activity saved in onCreate, while onPause and onDestroy unregister
        // through getActivity().
        this.activity.registerReceiver(searchReceiver, intentFilter);
    }
    
    @Override
    public void onPause() {
        try {
            getActivity().unregisterReceiver(searchReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        }
        super.onPause();
    }    
    
	public String getQuery() {
		return query;
	}
	/**
	 * The query is read by onCreate's first request and by every page request, so it must be set
	 * before onCreate runs for the first search to use it.
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	
}
