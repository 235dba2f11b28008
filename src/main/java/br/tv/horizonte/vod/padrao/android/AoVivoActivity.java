/*
 * Shows one upcoming live event from a media list passed in the "midiasEvento" extra. It adds the
 * event fragment over the content area and tracks a screen view. The share action builds a
 * plain-text message from the first media item and the "urlEvento" extra. It opens a chooser only
 * when the connection check passes, and then records a share event.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.fragment.EventoFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/**
 * Atividade Ao Vivo.
 * 
 *
 */
public class AoVivoActivity extends BaseActivity {
	
	/**
	 * Created with the activity, but only added to the fragment manager on first creation.
	 */
	private EventoFragment eventoFragment = new EventoFragment();
	
	private ArrayList<Midia> midias = new ArrayList<Midia>(); 	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the empty initial list with the caller's list; the tracking and share code read
		// item 0, so the caller must send at least one media item.
		midias = (ArrayList<Midia>) getIntent().getSerializableExtra("midiasEvento");
		
		setContentView(R.layout.activity_ao_vivo);
		
		
		if (getIntent().hasExtra("title")) {
			setTitle((String)getIntent().getSerializableExtra("title"));
			TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
			if (actionBarTitle != null) {
				actionBarTitle.setText((String) getIntent().getSerializableExtra("title"));
			}
		}
		
		if (savedInstanceState == null) {
			
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, eventoFragment).commit();
		}
		
		
		// Three segments joined by "/": the live label, the next-events label and the slug of the
		// first item's event title.
		String screenName = getResources().getString(R.string.track_view_title_live) + "/"
				+ getResources().getString(R.string.track_view_title_next_events) + "/"
				+ StringCommon.toSlug(midias.get(0).getMetadados().getEvento().getTitulo());
		AppCommon.getVodApplication(this).trackView(screenName);
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
		case R.id.actionBarShare:
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			    sharingIntent.setType("text/plain");
			    
			    // Without the extra list nothing is shared, yet the item still counts as handled.
			    if (midias != null) {    
				    
				    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, midias.get(0).getTitulo());
				    String shareBody = "Vou assistir ao " + midias.get(0).getMetadados().getEvento().getTitulo() + " ao vivo no " + getResources().getString(R.string.app_name) + " - " + getIntent().getSerializableExtra("urlEvento");
				    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				    
				    if (HttpCommon.checkConnection(this)) {
				    	
				    	startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
				    	
				    	AppCommon.getVodApplication(this).trackEvent(getResources().getString(R.string.track_event_title_share)
							, "Evento Futuro"
							, " " + midias.get(0).getMetadados().getEvento().getTitulo()
							, null
				    		);
				    }
			    }
				break;
			case android.R.id.home:
				finish();
				break;
		}
		
		// Every item counts as handled here and the base class handler is never called, so its
		// search action does not run on this screen.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		// Inflates only the share icon in place of the base class menu, so this screen has no
		// search item.
		inflater.inflate(R.menu.menu_icon_share, menu);

		return true;
	}
	
}
