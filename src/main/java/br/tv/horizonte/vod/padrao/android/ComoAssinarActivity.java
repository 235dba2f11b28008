/*
 * Shows a fragment screen only when HttpCommon.checkConnection passes: it may set the action bar
 * title from the "titulo" extra, and it adds a ComoAssinarFragment to the content area on first
 * creation.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.ComoAssinarFragment;

public class ComoAssinarActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if(HttpCommon.checkConnection(this)){
        	
        	// The title is set only when the "from_menu" extra is present, and only if the layout
        	// has an actionBarTitle view.
        	if(getIntent().hasExtra("from_menu")){
    			TextView title = (TextView)findViewById(R.id.actionBarTitle);
    			if(title != null){
    				title.setText(getIntent().getSerializableExtra("titulo").toString());
    			}
    		}
        
        	// After recreation the fragment manager restores the fragment, so adding it again
        	// would stack a duplicate.
        	if (savedInstanceState == null) {
        		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ComoAssinarFragment()).commit();
			}
        	
        }
    }
    
}
