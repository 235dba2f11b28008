/*
 * Sets up the categories screen: after a connection check, it copies the intent extras into a new
 * CategoriasFragment and adds it over the content area on first creation. The path slug comes from
 * "pathSlug", then "ga", then the natureza made plural.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.CategoriasFragment;

/**
 * Atividade Categoria.
 * 
 *
 */
public class CategoriasActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_categorias);
		
		if(!HttpCommon.checkConnection(this)) {
			return;
		}
		
		// Empty means no natureza extra, in which case no fallback slug is set.
		String natureza = "";
		
		if (savedInstanceState == null) {
			
			CategoriasFragment categoriasFragment = new CategoriasFragment();
			
			if(getIntent().hasExtra("paiKey")) {
				categoriasFragment.setPaiKey((String) getIntent().getSerializableExtra("paiKey"));
			}
			
			if(getIntent().hasExtra("natureza")) {
				natureza = (String) getIntent().getSerializableExtra("natureza");
				categoriasFragment.setNatureza(natureza);
			}
								
			
			if(getIntent().hasExtra("pathSlug")) {
				categoriasFragment.setPathSlug((String) getIntent().getSerializableExtra("pathSlug"));
			} else if (getIntent().hasExtra("ga")) {
				categoriasFragment.setPathSlug((String) getIntent().getSerializableExtra("ga"));
			} else {
				if(!"".equals(natureza)) {
					// An "s" is added only when missing: "serie" becomes "series", while "filmes"
					// stays "filmes".
					if(!natureza.endsWith("s")) {
						natureza = natureza + "s";
					} 
					categoriasFragment.setPathSlug(natureza);
				}
			}
			
			// Applied only on first creation, so after recreation the title is not taken from the
			// extra again.
			if(getIntent().hasExtra("title")) {
				setTitle((String)getIntent().getSerializableExtra("title"));
				
				TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
				if (actionBarTitle != null) {
					actionBarTitle.setText((String) getIntent().getSerializableExtra("title"));
				}
			}
			
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, categoriasFragment).commit();
		}

	}

}
