/*
 * Same flow as the subscribe screen, but hosting a ComoAssistirFragment: a connection check, an
 * optional title from "titulo" when opened from the menu, and the fragment added only on first
 * creation.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.ComoAssistirFragment;

public class ComoAssistirActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if(HttpCommon.checkConnection(this)){
            
	        // "titulo" is read only when "from_menu" is present; the null check covers layouts
	        // without actionBarTitle.
	        if(getIntent().hasExtra("from_menu")){
				TextView title = (TextView)findViewById(R.id.actionBarTitle);
				if(title != null){
					title.setText(getIntent().getSerializableExtra("titulo").toString());
				}
			}
           
	        // A restored state already holds the fragment, so it is added only on first creation.
	        if (savedInstanceState == null) {
	        	getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ComoAssistirFragment()).commit();
			}
	        
        }
    }
    
}
