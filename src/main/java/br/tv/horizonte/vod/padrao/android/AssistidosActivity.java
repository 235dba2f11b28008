/*
 * Shows the user's watched list and lets the user mark items for deletion. onResume fetches the
 * watched progress on a background thread and, on the UI thread, shows the pencil button only when
 * at least one item exists. Edit mode is toggled either through the pencil/delete menu items or
 * through the edit and delete button handlers. Both paths switch the list adapter's edit mode, set
 * the static isadded flag and finish by asking the fragment to confirm deletion. The fragment
 * field is re-read after recreation, so that request reaches the fragment on screen.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.AssistidosFragment;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidia;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Atividade Assistidos.
 * 
 *
 */
public class AssistidosActivity extends BaseActivity {
	AssistidosFragment assistidosFragment = new AssistidosFragment();
	public static int quantidade = 0;
	
	/**
	 * Static, so it is shared by every instance: false while editing, set to true once the delete
	 * dialog has been requested.
	 */
	public static boolean isadded = false;
	
	/**
	 * Assigned only when the pencil menu is inflated, which happens when the screen was not opened
	 * from the menu; the menu item handler dereferences it.
	 */
	Menu optionsMenu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favoritos_assistidos);
		
		// On a failed check, neither the action bar setup nor the fragment below runs.
		if (!HttpCommon.checkConnection(this)) {
			return;
		}
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			// Opened from the menu, the custom bar set by the base class is replaced with the edit
			// variant layout, and its title comes from the "titulo" extra.
			if(getIntent().hasExtra("from_menu")){
				actionBar.setDisplayShowHomeEnabled(false);
				View mActionBarView = getLayoutInflater().inflate(R.layout.menu_open_edit, null);
				actionBar.setCustomView(mActionBarView);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				
				if (getResources().getBoolean(R.bool.has_background_image) && findViewById(R.id.menu_open_title_bar_favoritos) != null) {
					findViewById(R.id.menu_open_title_bar_favoritos).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
				}
				TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
				if(actionBarTitle != null) {
					actionBarTitle.setText(getIntent().getSerializableExtra("titulo").toString());
				}
			}else{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		
		if(savedInstanceState == null) {
			
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, assistidosFragment).commit();
		} else if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
			// After recreation the fragment manager has restored the fragment, and the field takes it.
			assistidosFragment = (AssistidosFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
		
	}
	
	@Override
	protected void onResume() {
		
		// The API call runs off the UI thread, and view changes are posted back with runOnUiThread
		// because views may only be touched on the UI thread.
		AppCommon.performOnBackgroundThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// Any null along this chain, such as no current user, lands in the
					// NullPointerException catch, and the button keeps its current visibility.
					ArrayList<ProgressMidia> progressMidias = ApiClient.getAssistidos(AssistidosActivity.this, AppCommon.getVodApplication(AssistidosActivity.this).getUsuario().getVodUser()).getProgressMidias();
					
					// Visible with one or more items; with zero it is INVISIBLE, which keeps its
					// space in the layout.
					if(progressMidias.size() > 0 ){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							
								findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);
								
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							
								findViewById(R.id.btn_lapis).setVisibility(View.INVISIBLE);
								
							}
						});
					}
					
				}catch(NullPointerException e){
					// Failures are only printed, so a failed fetch leaves the pencil button
					// unchanged.
					e.printStackTrace();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}catch(RuntimeException r){
					r.printStackTrace();
				}
				
			}
		});
		
		// The fetch is only scheduled before this call, so it may finish after onResume returns.
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		
		if(!getIntent().hasExtra("from_menu")) {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.menu_icon_pencil, menu);
			// Calling onResume here starts one more background fetch once the menu exists, so the
			// button state is refreshed after the menu is built.
			onResume();
			this.optionsMenu = menu;
		}
	
		return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	           
	    ListView listView = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
	    ActionBar actionBar = getSupportActionBar();
	    	    
	    FavoritosAssistindoAdapter adapter = null;
	    
	    if (listView != null) {
	        adapter = (FavoritosAssistindoAdapter) listView.getAdapter();
	    }
	    
	    int itemId = item.getItemId();
	        
	   
	    // The pencil hides itself and shows the delete icon; the adapter stays null when the list
	    // view is not found, so edit mode is not set on it then.
	    if (itemId == R.id.actionBarPencil) {    	        
	        
	    	
	    	optionsMenu.findItem(R.id.actionBarPencil).setVisible(false);
	    	optionsMenu.findItem(R.id.actionBarDelete).setVisible(true);
	    	
	    	
	        if (adapter != null) {
	            adapter.setEditMode(true);
	        }
	        
	        // False marks editing in progress; the delete path sets it back to true.
	        isadded = false;
	        
	       
	    }
	    
	    // Leaving edit mode restores the watched title, swaps the icons back, and then asks for
	    // delete confirmation.
	    if (itemId == R.id.actionBarDelete) {
	    	
	    	actionBar.setTitle(getResources().getString(R.string.menu_assistidos));
	    	optionsMenu.findItem(R.id.actionBarPencil).setVisible(true);
	    	optionsMenu.findItem(R.id.actionBarDelete).setVisible(false);

			if (adapter != null) {
				adapter.setEditMode(false);
			}

			assistidosFragment.mostrarDialogDelete();
			isadded = true;
	
	    } else if (itemId == android.R.id.home) {
	        finish();
	    }
	    
	    return true;
	}
	 
	 
	 /**
	  * Takes a View so it can act as a click handler; it mirrors the pencil menu path with the
	  * on-screen buttons instead of menu items.
	  */
	 public void edit(View v) {
			
		 ListView listView = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
		 FavoritosAssistindoAdapter adapter = null;
				 
		 if (listView != null) {
		     adapter = (FavoritosAssistindoAdapter) listView.getAdapter();
		 }
		 
		 // GONE rather than INVISIBLE, so the delete button can take the pencil's place.
		 findViewById(R.id.btn_lapis).setVisibility(View.GONE);
		 findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);

		 if (adapter != null) {
		     adapter.setEditMode(true);
		 }
		 
		 isadded = false;

		}
	 	 
	 public void delete(View v) {
			
		 ListView listView = (ListView) findViewById(R.id.listViewFavoritosAssistidos);
		 FavoritosAssistindoAdapter adapter = null;
				 
		 if (listView != null) {
		     adapter = (FavoritosAssistindoAdapter) listView.getAdapter();
		 }
		 
		 // Swaps the buttons back before confirming, so edit mode has ended even if the dialog is
		 // then cancelled.
		 findViewById(R.id.btn_delete).setVisibility(View.GONE);
		 findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);
	    	
		 if (adapter != null) {
		     adapter.setEditMode(false);
		 }
		 
		 assistidosFragment.mostrarDialogDelete();
		 isadded = true;
		    

		}
	 

}
