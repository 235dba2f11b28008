/*
 * Picks one of two live screens from a stored preference. When TEM_AO_VIVO is set, it shows the
 * live fragment with a share icon; otherwise it shows the next-events list and tracks that view.
 * isAoVivoActivity keeps that choice so the title and menu code follow the same branch. Sharing
 * reads the live data back from preferences as JSON and uses the first entry's name and URL. It
 * opens a chooser only when the connection check passes.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.AoVivoFragment;
import br.tv.horizonte.vod.padrao.android.fragment.AoVivoListaFragment;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Atividade Ao Vivo Lista.
 * 
 *
 */
public class AoVivoListaActivity extends BaseActivity {
	
	/**
	 * Set in onCreate before the options menu is built, so onCreateOptionsMenu sees the chosen
	 * mode.
	 */
	private boolean isAoVivoActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppPrefs appPrefs = new AppPrefs(this);
		
		boolean temAoVivo = appPrefs.getBoolean(getApplicationContext(), AppPrefs.TEM_AO_VIVO);
		
		if (temAoVivo) {
			
			isAoVivoActivity = true;
			
			setContentView(R.layout.activity_ao_vivo);
			
			if (savedInstanceState == null) {
				
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AoVivoFragment()).commit();
			}
			
		} else {
			
			setContentView(R.layout.activity_ao_vivo_lista);
			
			if (savedInstanceState == null) {
				
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AoVivoListaFragment()).commit();
			}
			
			// Tracked only for the next-events list; the live branch records no screen view here.
			String screenName = getResources().getString(R.string.track_view_title_live) + "/" + getResources().getString(R.string.track_view_title_next_events);
			AppCommon.getVodApplication(this).trackView(screenName);
		}
		
		
		if (getIntent().hasExtra("from_menu")) {
			TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
			if (actionBarTitle != null) {
				// Live mode takes its title from the "title" extra, while list mode always uses a
				// fixed label.
				if(isAoVivoActivity) {
					actionBarTitle.setText(getIntent().getSerializableExtra("title").toString());
				} else {
					actionBarTitle.setText("Próximos Eventos");
				}
			}
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
		case R.id.actionBarShare:
				
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			    sharingIntent.setType("text/plain");
			    
			    GsonBuilder gsonBuilder = new GsonBuilder();
			    Gson gson = gsonBuilder.create();
			    AppPrefs appPrefs = new AppPrefs(AoVivoListaActivity.this);
			    // Parsed again on each share tap, so the message reflects whatever was last saved
			    // under AO_VIVO rather than data loaded with this screen.
			    AoVivo aoVivo = gson.fromJson(appPrefs.getString(AoVivoListaActivity.this, AppPrefs.AO_VIVO), AoVivo.class);
			    
				// Sharing is skipped when parsing gives null or the parsed object has no list;
				// when a list is present, entry 0 must exist.
				if (aoVivo != null && aoVivo.getAovivo() != null) {	    
				    
				    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, aoVivo.getAovivo().get(0).getNome());
				    String shareBody = "Estou assistindo ao " + aoVivo.getAovivo().get(0).getNome() + " no " + getResources().getString(R.string.app_name) + " - " + aoVivo.getAovivo().get(0).getUrl();
				    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

				    // Logs the same text that is placed in the share body.
				    Log.d("Compartilhamento - ", "Estou assistindo ao  " + aoVivo.getAovivo().get(0).getNome() + " no " + getResources().getString(R.string.app_name) + " - " + aoVivo.getAovivo().get(0).getUrl());
				    
				    if (HttpCommon.checkConnection(this)) {
				    	
				    	startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
				    	
				    	AppCommon.getVodApplication(AoVivoListaActivity.this).trackEvent(getResources().getString(R.string.track_event_title_share)
								, getResources().getString(R.string.track_event_title_live_event)
								, " " + aoVivo.getAovivo().get(0).getNome()
								, null
				    		);
				    	
				    }
			    }
				break;
			case android.R.id.home:
				finish();
				break;
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		
		// Only live mode shows the share icon; list mode returns an empty menu because the base
		// class menu is not inflated.
		if(isAoVivoActivity) {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.menu_icon_share, menu);
		}

		return true;
	}

}
