/*
 * Lists the user's favorite media through a FavoritosFragment and runs an edit mode with two sets
 * of controls. When not opened from the menu, the actionBarPencil and actionBarDelete menu items
 * drive it. The on-screen buttons btn_lapis and btn_delete call edit and delete. Entering edit
 * mode puts the list's FavoritosAssistindoAdapter into edit mode. Leaving it turns edit mode off
 * and asks the fragment to show its delete dialog. The pencil is shown only when
 * ApiClient.getFavoritos returns at least one item, and the static isadded flag records whether
 * the last action was delete (true) or edit (false).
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
import br.tv.horizonte.vod.padrao.android.fragment.FavoritosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class FavoritosActivity extends BaseActivity {

	/**
	 * Created eagerly for the first add; on recreation onCreate swaps in the restored instance, so
	 * mostrarDialogDelete reaches the fragment actually on screen.
	 */
	private FavoritosFragment favoritosFragment = new FavoritosFragment();
	
	ArrayList<Midia> midias;
	
	/**
	 * Static, so one value is shared by every instance and visible to other classes; false after
	 * edit, true after delete.
	 */
	public static boolean isadded = false;

    public static int quantidade = 0;
    
	/**
	 * Set only when the options menu is inflated, which happens only without "from_menu"; the
	 * pencil and delete cases in onOptionsItemSelected rely on it.
	 */
	private Menu menuFavoritos = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritos_assistidos);
		
		if(HttpCommon.checkConnection(this)){
			
			ActionBar actionBar = getSupportActionBar();
			if(actionBar != null){
				// Opened from the menu, the home icon is replaced by the menu_open_edit custom
				// view and its title. Otherwise the Up arrow is enabled, which
				// onOptionsItemSelected handles by finishing.
				if(getIntent().hasExtra("from_menu")){
					actionBar.setDisplayShowHomeEnabled(false);
					final View mActionBarView = getLayoutInflater().inflate(R.layout.menu_open_edit, null);
					actionBar.setCustomView(mActionBarView);
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
					if(getResources().getBoolean(R.bool.has_background_image)){
						if(findViewById(R.id.menu_open_title_bar_favoritos) != null){
							findViewById(R.id.menu_open_title_bar_favoritos).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
						}
					}
					TextView title = (TextView)findViewById(R.id.actionBarTitle);
					if(title != null){
						title.setText(getIntent().getSerializableExtra("titulo").toString());
					}
				}else{
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
	        // With a saved state the manager has restored the fragment; adding a new one would
	        // duplicate it.
	        if (savedInstanceState == null) {
	        	getSupportFragmentManager().beginTransaction().add(android.R.id.content, favoritosFragment).commit();
			} else if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
				// After recreation the fragment manager has restored the fragment, and the field takes it.
				favoritosFragment = (FavoritosFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
			}
	        
	    }
	}
	
	@Override
	protected void onResume() {
		
		// The favorites fetch runs off the UI thread, and each visibility change is posted back
		// with runOnUiThread because Android views must be touched on the UI thread. If the user
		// is missing, the host is unknown or any runtime error occurs, the stack trace is printed
		// and btn_lapis keeps its current visibility.
		AppCommon.performOnBackgroundThread(new Runnable() {

			public void run() {
					try {
						ArrayList<Midia> midias = ApiClient.getFavoritos(FavoritosActivity.this, AppCommon.getVodApplication(FavoritosActivity.this).getUsuario().getVodUser()).getMidias();
						// Example: 3 favorites make btn_lapis VISIBLE; 0 favorites make it
						// INVISIBLE, which hides it but keeps its layout space.
						if(midias.size()>0){
							FavoritosActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);
								}
							});
						} else {
							FavoritosActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									findViewById(R.id.btn_lapis).setVisibility(View.INVISIBLE);
								}
							});
						}
					}
					catch (NullPointerException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
			}
		});
		
		super.onResume();
	}
	
	

    protected void onRestart() {
		super.onRestart();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Without "from_menu" the pencil menu is inflated and shown only if the fetched list is
		// non-empty. Here the fetch runs on the calling thread. If it throws, the pencil keeps its
		// inflated default, and menuFavoritos is still stored.
		if(!getIntent().hasExtra("from_menu")){
        	MenuInflater inflater = getSupportMenuInflater();
	    	inflater.inflate(R.menu.menu_icon_pencil, menu);
        
	    	try {
				ArrayList<Midia> midias = ApiClient.getFavoritos(this, AppCommon.getVodApplication(this).getUsuario().getVodUser()).getMidias();
				menu.findItem(R.id.actionBarPencil).setVisible(midias.size()>0);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
	        menuFavoritos = menu;
		}
    	return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The adapter stays null when the list view is not in the current view tree; the cast
		// assumes the list uses FavoritosAssistindoAdapter.
		ListView listView = (ListView)findViewById(R.id.listViewFavoritosAssistidos);
		
		FavoritosAssistindoAdapter adapter = null;
		
		if(listView!=null) {
			adapter = (FavoritosAssistindoAdapter)listView.getAdapter();
		}
		
        switch (item.getItemId()) {
        
	        // Pencil: swap to the delete icon and switch the list into edit mode.
	        case R.id.actionBarPencil:
	        	menuFavoritos.findItem(R.id.actionBarPencil).setVisible(false);
	        	menuFavoritos.findItem(R.id.actionBarDelete).setVisible(true);
	        	
		        if (adapter!=null) {
		        	adapter.setEditMode(true);
				}
		        
		        isadded = false;
	            
	            break;
	        
	        // Delete: restore the pencil, leave edit mode, then let the fragment show its delete
	        // confirmation.
	        case R.id.actionBarDelete:
		        menuFavoritos.findItem(R.id.actionBarPencil).setVisible(true);
		        menuFavoritos.findItem(R.id.actionBarDelete).setVisible(false);

		        if (adapter!=null) {
		        	adapter.setEditMode(false);
				}
		        
	        	favoritosFragment.mostrarDialogDelete();
		        
		        isadded = true;
	            
	            break;
            
	        case android.R.id.home:
	            finish();
	            break;
	        
        }
        
        // Returns true for every item id, unhandled ones included, so each selection counts as
        // consumed.
        return true;
    }
	
	/**
	 * On-screen twin of the pencil item: GONE removes btn_lapis from the layout while btn_delete
	 * takes its place.
	 */
	public void edit(View v) {
		ListView listView = (ListView)findViewById(R.id.listViewFavoritosAssistidos);
		
		FavoritosAssistindoAdapter adapter = null;
		
		if(listView!=null) {
			adapter = (FavoritosAssistindoAdapter)listView.getAdapter();
		}
		
		findViewById(R.id.btn_lapis).setVisibility(View.GONE);
		findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        
        if (adapter!=null) {
        	adapter.setEditMode(true);
		}
        
        isadded = false;
	}
	
	/**
	 * On-screen twin of the delete item, mirroring the button swap and edit-mode change made in
	 * edit.
	 */
	public void delete(View v) {
		ListView listView = (ListView)findViewById(R.id.listViewFavoritosAssistidos);
		
		FavoritosAssistindoAdapter adapter = null;
		
		if(listView!=null) {
			adapter = (FavoritosAssistindoAdapter)listView.getAdapter();
		}
		
		findViewById(R.id.btn_delete).setVisibility(View.GONE);
		findViewById(R.id.btn_lapis).setVisibility(View.VISIBLE);

        if (adapter!=null) {
        	adapter.setEditMode(false);
		}
        
    	favoritosFragment.mostrarDialogDelete();
        
        isadded = true;
        
        // Calls onResume directly to rerun the background favorites fetch, which resets btn_lapis
        // visibility (for example, to INVISIBLE when the list is now empty); super.onResume runs
        // again as well.
        onResume();
	}
    
}
