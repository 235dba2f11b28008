/*
 * Shows the login screen: when connected, it may set the title from "titulo" when opened from the
 * menu, logs out the current user, and then adds a LoginFragment on first creation.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        
        if(HttpCommon.checkConnection(this)){
        
	        // The null check covers layouts that have no actionBarTitle view.
	        if(getIntent().hasExtra("from_menu")){
				TextView title = (TextView)findViewById(R.id.actionBarTitle);
				if(title != null){
					title.setText(getIntent().getSerializableExtra("titulo").toString());
				}
			}
	        
	        // The logout runs on every creation, recreation included, and before the fragment is
	        // added, so the login form always starts with a logged-out user.
	        AppCommon.getVodApplication(this).getUsuario().logout();
	        
	        // After recreation the restored LoginFragment is reused instead of being added again.
	        if (savedInstanceState == null) {
	        	getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
			}

        }
        
    }
    
}
