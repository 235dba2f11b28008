/*
 * Shows the details of one media item from the "midia" intent extra in a MetadadosFragment and,
 * when the has_metadados_tab resource is true and the layout contains a TabHost, adds a second tab
 * backed by a ComoFazerFragment. onCreate picks the layout from the metadados_tipo string, stops
 * early without a connection, and on first creation gives the media and optional path slug to the
 * fragment before adding it. Tab changes swap which container is visible and replace the matching
 * fragment. The action bar share item builds a plain-text message from the fragment's media, and
 * both home and back finish the activity.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.ComoFazerFragment;
import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class MetadadosActivity extends BaseActivity{
	
	// this would be the 1st tab
	private MetadadosFragment metadadosFragment = new MetadadosFragment();
	// this would be the 2nd tab
	private ComoFazerFragment comoFazerFragment = null;
	/**
	 * Assigned only in the tab branch of onCreate, and setupTab dereferences it, so setupTab can
	 * run only after that assignment.
	 */
	private TabHost mTabHost = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Integer layout;

	    // Exactly "thumb" selects activity_metadados; any other value selects the card layout.
	    if (getResources().getString(R.string.metadados_tipo).equals("thumb")) {
			layout = R.layout.activity_metadados;	    	
	    } else {
	    	layout = R.layout.activity_metadados_card;
	    }

		setContentView(layout);
		// Returning here adds no fragment, so getMidia() stays null and the share item does
		// nothing.
		if(!HttpCommon.checkConnection(this)) return;
		
		// After recreation the fragment manager has restored the fragment, and the field takes it.
		if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.MetadadosActivity) != null) {
			metadadosFragment = (MetadadosFragment) getSupportFragmentManager().findFragmentById(R.id.MetadadosActivity);
		}
		
		// Extras are applied only on first creation, because a restored fragment already carries
		// its state; without a "midia" extra the container stays empty.
		if (savedInstanceState==null && getIntent().hasExtra("midia")) {
			metadadosFragment.setMidia((Midia)getIntent().getSerializableExtra("midia"));
			this.setTitle(capitalize(metadadosFragment.getMidia().getLabel()));
			if (getIntent().hasExtra("pathSlug")){
				metadadosFragment.setPathSlug((String)getIntent().getSerializableExtra("pathSlug"));
			}
			// The setters run before the add, so the fragment is configured when it is attached.
			getSupportFragmentManager().beginTransaction().add(R.id.MetadadosActivity, metadadosFragment).commit();
			
			// verificar se tem comoFazer - com esse campo definimos se a aplicacao utiliza tabs ou nao na activity de metadados
			boolean hasComoFazer = getResources().getBoolean(R.bool.has_metadados_tab);

			if (hasComoFazer) {
				mTabHost = (TabHost) findViewById(R.id.mytabhost);
		        // If the chosen layout has no mytabhost view, tabs are skipped even with the
		        // resource flag true.
		        if(mTabHost != null){
		            
		        	comoFazerFragment = new ComoFazerFragment();
			    	
		    		// setup() must run before addTab because this TabHost is found by id rather
		    		// than hosted by a TabActivity.
		    		mTabHost.setup();

		            TextView aba_metadados = new TextView(this);
		    		// The order of these two setupTab calls fixes the indices the listener tests:
		    		// info is tab 0 and "como fazer" is tab 1.
		    		setupTab(aba_metadados, getResources().getString(R.string.action_metadados_info));
		    		mTabHost.getTabWidget().setBackgroundResource(R.drawable.divider);

		            TextView aba_comofazer = new TextView(this);
		    		setupTab(aba_comofazer, getResources().getString(R.string.action_metadados_como_fazer));
		    		// The one-pixel right margin on tab 0 leaves a gap before tab 1 in which the
		    		// widget's divider background shows.
		    		View tabMetadados = mTabHost.getTabWidget().getChildTabViewAt(0);
		            if(tabMetadados != null) {
		                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)tabMetadados.getLayoutParams();
		                lp.setMargins(0, 0, 1, 0);
		            }
		    		
		            
		            LinearLayout linearLayoutTab = (LinearLayout) findViewById(R.id.linearLayoutTab);
				    // Made visible only here, so the tab strip appears only after tabs were built.
				    if (linearLayoutTab!=null) linearLayoutTab.setVisibility(View.VISIBLE);

		            // Each change shows one container, hides the other and replaces the fragment
		            // in the shown one, recording the transaction on the back stack.
		            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		                public void onTabChanged(String tabId) {
		                    Log.i("***Selected Tab", "Im currently in tab with index::"+mTabHost.getCurrentTab());
		                    FragmentManager fm = getSupportFragmentManager();
		                    FragmentTransaction ft = fm.beginTransaction();
		                    ft.addToBackStack(null);
		                    // Index 0 means the info tab; every other index is treated as the
		                    // "como fazer" tab.
		                    if(mTabHost.getCurrentTab()==0){
		                    	findViewById(R.id.MetadadosActivity).setVisibility(View.VISIBLE);
		                    	findViewById(R.id.ComoFazerActivity).setVisibility(View.GONE);
		                        ft.replace(R.id.MetadadosActivity, metadadosFragment);
		                        ft.commit();
		                    }else{
		                    	findViewById(R.id.ComoFazerActivity).setVisibility(View.VISIBLE);
		                    	findViewById(R.id.MetadadosActivity).setVisibility(View.GONE);
		                        ft.replace(R.id.ComoFazerActivity, comoFazerFragment);
		                        ft.commit();
		                    }
		                }
		            });
		        }
			}
		}
	}
	
	
	/**
	 * Adds a tab whose tag and indicator text are both the given string; the indicator comes from
	 * createTabView.
	 */
	private void setupTab(final View view, final String tag) {
		View tabview = createTabView(MetadadosActivity.this, tag);

		// The content factory returns the passed empty TextView, so tab content is only a
		// placeholder; what the user sees is in the fragment containers the listener toggles.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {

			@SuppressWarnings("unused")
			public View createTabContent(String tag) {
				return view;
			}
		});
		mTabHost.addTab(tabSpec);
	}

	/**
	 * Inflates tabs_bg with a null parent and writes the text into its tabsText view.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * Upper-cases only the first character, e.g. "novela" becomes "Novela"; the rest is unchanged.
	 */
	private String capitalize(final String line){
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Returning true makes the menu from menu_icon_share appear.
		inflater.inflate(R.menu.menu_icon_share, menu);
		return true;
	}

	/**
	 * Back finishes the activity directly, so back-stack entries from tab switches are never popped
	 * by the back key. Every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sharing reads getMidia(), which is set only when the "midia" extra was present and a
	 * connection existed in onCreate; without it the share item does nothing.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		if (itemId == R.id.actionBarShare && metadadosFragment.getMidia() != null) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, metadadosFragment.getMidia().getTitulo());

			// The message reads "Estou assistindo ao|à <tipo> <titulo> no <app_name> - <url>",
			// with "ao" when ApiCommon.isMasculino is true for the natureza and "à" otherwise.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Estou assistindo " 
					+ (ApiCommon.isMasculino(metadadosFragment.getMidia().getNatureza())? "ao " : "à ")  
					+ ApiCommon.getTipoMidia(metadadosFragment.getMidia().getNatureza()) + " "
					+ metadadosFragment.getMidia().getTitulo()
		    		+ " no " + getResources().getString(R.string.app_name) + " - "
					+ metadadosFragment.getMidia().getUrl());

			// Connection is checked again at share time; without one neither the chooser nor the
			// tracking call runs.
			if(HttpCommon.checkConnection(this)) {
				startActivity(Intent.createChooser(shareIntent, "Compartilhar"));			
				// Tracked after the chooser starts, with the capitalized natureza and the title
				// each prefixed by a space.
				AppCommon.getVodApplication(this).trackEvent(
						getResources().getString(R.string.track_event_title_share), 
						" " + ApiCommon.capitalize(metadadosFragment.getMidia().getNatureza()), 
						" " + metadadosFragment.getMidia().getTitulo(), null);
			}
		} else if (itemId == android.R.id.home) {
			finish();
		}
		// Returning true for every item consumes it, including items this method does not handle.
		return true;
	}
	
	public ComoFazerFragment getComoFazerFragment() {
		return comoFazerFragment;
	}
	/**
	 * The tab listener reads the field at each switch, so a fragment set here is what the second
	 * tab shows next.
	 */
	public void setComoFazerFragment(ComoFazerFragment comoFazerFragment) {
		this.comoFazerFragment = comoFazerFragment;
	}

}
