/*
 * Builds a FacetMidiasFragment from the optional intent extras "toFacet" and "pathSlug", sets the
 * activity title from "title", and adds the fragment on first creation when a connection exists.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.FacetMidiasFragment;

public class FacetMidiasActivity extends BaseActivity {
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_midias);

        if(HttpCommon.checkConnection(this)){

	        // The extras are read only on first creation, so after recreation the restored
	        // fragment and the title are not set again here.
	        if (savedInstanceState == null) {
	        	FacetMidiasFragment midiasFragment = new FacetMidiasFragment();
	        	
	        	// Each setter is called only when its extra exists; a missing extra leaves the
	        	// fragment's default.
	        	if(getIntent().hasExtra("toFacet")){
	        		midiasFragment.setToFacet((String)getIntent().getSerializableExtra("toFacet"));
	        	}
	        	if(getIntent().hasExtra("pathSlug")){
	        		midiasFragment.setPathSlug((String)getIntent().getSerializableExtra("pathSlug"));
	        	}
	        	// This sets the activity title, not the fragment's.
	        	if(getIntent().hasExtra("title")){
	    			setTitle((String) getIntent().getSerializableExtra("title"));
	    		}
	        	// The setters run before the transaction, so the fragment has its values before it
	        	// is attached.
	        	getSupportFragmentManager().beginTransaction().add(android.R.id.content, midiasFragment).commit();
			}
	    
        	
        }
    }
    
}
