/*
 * Sets up the faceted search screen: after a connection check, it copies the intent extras into a
 * new BuscaFacetadaFragment and adds it over the content area on first creation. The path slug
 * falls back from "pathSlug" to "ga" to the natureza plus "s".
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.BuscaFacetadaFragment;

/**
 * Atividade Busca Facetada.
 * 
 *
 */
public class BuscaFacetadaActivity extends BaseActivity {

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
			
			BuscaFacetadaFragment buscaFacetadaFragment = new BuscaFacetadaFragment();
			
			if (getIntent().hasExtra("paiKey")) {
				buscaFacetadaFragment.setPaiKey((String) getIntent().getSerializableExtra("paiKey"));
			}
			
			if(getIntent().hasExtra("natureza")) {
				natureza = (String) getIntent().getSerializableExtra("natureza");
				buscaFacetadaFragment.setNatureza(natureza);
			}
			
			// Example: with neither "pathSlug" nor "ga" and natureza "filme", the slug becomes
			// "filmes"; an "s" is always appended, even to a word that already ends in one.
			if(getIntent().hasExtra("pathSlug")) {
				buscaFacetadaFragment.setPathSlug((String) getIntent().getSerializableExtra("pathSlug"));
			} else if (getIntent().hasExtra("ga")) {
				buscaFacetadaFragment.setPathSlug((String) getIntent().getSerializableExtra("ga"));
			} else {
				if(!"".equals(natureza)) {
					buscaFacetadaFragment.setPathSlug(natureza + "s");
				}
			}
			
			// Inside the first-creation block, so after recreation the title is not taken from the
			// extra again.
			if(getIntent().hasExtra("title")) {
				setTitle((String)getIntent().getSerializableExtra("title"));
				
				TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
				if (actionBarTitle != null) {
					actionBarTitle.setText((String) getIntent().getSerializableExtra("title"));
				}
				
			}
			
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, buscaFacetadaFragment).commit();
		}

	}

}
