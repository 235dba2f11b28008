/*
 * Hosts a PessoasFragment configured from intent extras once a connection is available. The title
 * comes from "titulo" when launched from the menu and from "title" on first creation; the
 * fragment's path slug prefers "pathSlug", then "ga", then natureza plus "s".
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.PessoasFragment;

public class PessoasActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorias);
		
		if(!HttpCommon.checkConnection(this)) return;

		// Verifica se a activity foi iniciada a partir do menu
		if (getIntent().hasExtra("from_menu")) {
			TextView titulo = (TextView)findViewById(R.id.actionBarTitle);
			if (titulo != null)
				titulo.setText(getIntent().getSerializableExtra("titulo").toString());
		}
		
		// Stays empty unless the "natureza" extra is given on first creation, and the empty value
		// is what turns off the slug fallback below.
		String natureza = "";
		if (savedInstanceState==null) {
			PessoasFragment fragment = new PessoasFragment();

			if (getIntent().hasExtra("paiKey")) {
				fragment.setPaiKey((String)getIntent().getSerializableExtra("paiKey"));
			}
			
			if (getIntent().hasExtra("natureza")) {
				natureza = (String)getIntent().getSerializableExtra("natureza");
				fragment.setNatureza(natureza);
			}
			
			if (getIntent().hasExtra("pathSlug")){
				fragment.setPathSlug((String)getIntent().getSerializableExtra("pathSlug"));
				
			} else if (getIntent().hasExtra("ga")){
				fragment.setPathSlug((String)getIntent().getSerializableExtra("ga"));
			
			} else if (!"".equals(natureza)) {
				// Plural slug built by appending "s", e.g. natureza "artista" gives "artistas".
				fragment.setPathSlug(natureza + "s");				
			}

			// Applied after the "titulo" text above, so "title" wins when both extras are present.
			if (getIntent().hasExtra("title")) {
				setTitle( (String)getIntent().getSerializableExtra("title") );

				TextView titulo = (TextView)findViewById(R.id.actionBarTitle);
				if (titulo != null)
					titulo.setText( (String)getIntent().getSerializableExtra("title") );
			}
			
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
