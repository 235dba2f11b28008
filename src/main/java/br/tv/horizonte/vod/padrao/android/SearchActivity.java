/*
 * Search screen: the user types into a CustomEditText and confirms with the IME done action,
 * handled by DoneOnEditorActionListener. A query under three characters after trimming raises a
 * dialog that refocuses the field and reopens the keyboard. Otherwise, with a connection, it shows
 * loading, hides the keyboard, replaces the results container with a new SearchFragment holding
 * the query and tracks a "busca/<slug>" view. A clear button, shown after text changes, empties
 * the field.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.custom.CustomEditText;
import br.tv.horizonte.vod.padrao.android.fragment.SearchFragment;

public class SearchActivity extends BaseActivity{
    SearchManager searchMgr;
    /**
     * Each accepted search assigns a new instance here, so the replace transaction always receives
     * a fragment that is not yet attached.
     */
    SearchFragment searchFragment = new SearchFragment();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		if(!HttpCommon.checkConnection(this)) return;
		
		final CustomEditText editText = (CustomEditText) findViewById(R.id.searchMenu);
		editText.setActivity(this);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, even when the text becomes empty by deletion.
				findViewById(R.id.clear).setVisibility(View.VISIBLE);
			}
		});
		
		
		editText.setOnEditorActionListener(new DoneOnEditorActionListener());
		
		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				editText.requestFocus();
				// Hiding must come after setText(""), because that call fires afterTextChanged,
				// which shows the button again.
				findViewById(R.id.clear).setVisibility(View.INVISIBLE);
			}
		});
				
		// Tracks the search screen view once per creation, before any query.
		AppCommon.getVodApplication(this).trackView("busca");	
	}
	
	/* ABAIXO COLOCAMOS A ACAO QUANDO A PESSOA FINALIZA A DIGITACAO DA BUSCA */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
			// Looked up again by id; this is the same view onCreate configured.
			final CustomEditText editText = (CustomEditText) findViewById(R.id.searchMenu);
	    	boolean ret = false;
	    	
	        // Other actions return false, leaving them to the editor's default handling.
	        if( actionId == EditorInfo.IME_ACTION_DONE){
	        	// verifica se o campo { busca } está vazio ou tem menos de 3 caracteres
				if(editText.getText().toString().trim().equals("") || editText.getText().toString().trim().length() < 3) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
			    	builder.setMessage(R.string.busca_empty_hint)
					.setPositiveButton(R.string.change_user_data_dialog_ok, new DialogInterface.OnClickListener() {
			           @Override
			    	   public void onClick(DialogInterface dialog, int which) {
			        	   dialog.dismiss();
							editText.requestFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.showSoftInput(editText, 0);
					   }
					}).create().show();
				} else {
					// verifica a conexão
					if(HttpCommon.checkConnection(SearchActivity.this)) {
						if(SearchActivity.this != null && !SearchActivity.this.isFinishing()) showLoading();
		
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			            
			          //Adição da query ao activity_search
		            	searchFragment = new SearchFragment();
		            	searchFragment.setQuery(editText.getText().toString());
				    	// replace drops the previous results fragment from the container.
				    	getSupportFragmentManager().beginTransaction().replace(R.id.listViewMidiasSearch, searchFragment).commit();
				    	
				    	//Log da Search
				    	AppCommon.getVodApplication(SearchActivity.this)
				    		.trackView("busca/" + StringCommon.toSlug(editText.getText().toString()));
				    	
				    	// Only an accepted search returns true; the too-short and no-connection
				    	// paths return false.
				    	ret = true;
					}
				}
	        }

	        return ret;
	    }   

	}
	
}
