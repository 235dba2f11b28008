/*
 * Home screen. onCreate first sets the intent extras "splash" and "isMainActivity" to true. Only
 * when connected does it clear "splash", start the user and analytics, add DestaquesFragment, and
 * wire the live, menu and highlight buttons. It also shows an update dialog when the intent
 * carries a new AppVersion. The highlight handlers read the Destaque stored as a view tag on
 * textViewDestaques or btnAssistirDestaques. onResume refreshes the live button from the
 * TEM_AO_VIVO preference, and onDestroy closes the analytics tracker under a connection check.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.DestaquesFragment;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.AppVersion;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class MainActivity extends BaseActivity {
    /**
     * Version taken from the "versao" or "versaoAtualizada" extra; the "Depois" dialog handler
     * reads it again later.
     */
    AppVersion versao;
    /**
     * Becomes true only for a new version whose nivel equals "crítica"; it selects the mandatory
     * dialog texts.
     */
    boolean versaoCritica = false;

    protected ListFragment mFrag;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_main);
        
        // If the connection check below fails, "splash" stays true; "isMainActivity" is set true
        // in every case.
        getIntent().putExtra("splash", true);
        getIntent().putExtra("isMainActivity", true);
        
        if(HttpCommon.checkConnection(this)){
        	
        	getIntent().putExtra("splash", false);
        
        	if(getResources().getBoolean(R.bool.action_bar_has_background_image)){
				findViewById(R.id.homeActionBar).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
			}
        	
        	getSlidingMenu().setTouchModeAbove(0);
        	
        	// The user is started before the handlers below call getUsuario and getSuccess.
        	AppCommon.getVodApplication(this).initUsuario();
    		
        	AppCommon.getVodApplication(this).initGoogleAnalyticsTracker();
    		
	        if (savedInstanceState == null) {        	 
	        	getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DestaquesFragment()).commit();
			}
        	
        	// Looked up by name at runtime, so a layout without an id named btnAoVivo yields null,
        	// which the check below handles.
        	final Button btnAoVivo = (Button)findViewById(getResources().getIdentifier("btnAoVivo", "id", getPackageName()));
			
        	final AppPrefs prefs = new AppPrefs(this);
	        
			if(btnAoVivo != null){
	        	// Visible only when connected and TEM_AO_VIVO is true; INVISIBLE keeps the
	        	// button's layout space.
	        	if(HttpCommon.checkConnection(this) && prefs.getBoolean(getApplicationContext(), AppPrefs.TEM_AO_VIVO)){
	        		btnAoVivo.setVisibility(View.VISIBLE);
	        	}else{
	        		btnAoVivo.setVisibility(View.INVISIBLE);
	        	}

				// Opens AoVivoListaActivity titled "Ao Vivo", then parses the AO_VIVO JSON
				// preference into AoVivo so the event can record the first live entry's name,
				// prefixed by a space. A parse failure is printed and leaves aoVivo null.
				btnAoVivo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, AoVivoListaActivity.class);
						intent.putExtra("title", "Ao Vivo");
						startActivity(intent);
						
						AoVivo aoVivo = null;
						
						GsonBuilder gsonBuilder =  new GsonBuilder();
				        Gson gson = gsonBuilder.create();
				        try {
							aoVivo = gson.fromJson(prefs.getString(getApplicationContext(), AppPrefs.AO_VIVO), AoVivo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						AppCommon.getVodApplication(MainActivity.this).trackEvent(
							    getResources().getString(R.string.track_event_title_live), 
							    getResources().getString(R.string.track_event_title_live_event),
							    " "+aoVivo.getAovivo().get(0).getNome(), null);
					}
				});
	        }

	        // "versaoAtualizada" is checked second, so when both extras exist it wins: versao
	        // comes from it and novaVersao becomes false, so no dialog appears. Example: only
	        // "versao" with nivel "crítica" gives the mandatory dialog.
	        if(getIntent().getExtras() != null) {
				final Bundle extras = getIntent().getExtras();
				boolean novaVersao = false;
				if(extras.containsKey("versao") || extras.containsKey("versaoAtualizada")) {
					if(extras.containsKey("versao")) { 
						versao = (AppVersion)extras.getSerializable("versao");
						novaVersao = true;
					}
					if(extras.containsKey("versaoAtualizada")) {
						versao = (AppVersion)extras.getSerializable("versaoAtualizada");
						novaVersao = false;
					}
					
					if(versao != null) {
						// The version string is stored under the key "374" whenever versao is
						// non-null, for both new and updated versions.
						prefs.putString(getApplicationContext(), "374", versao.getVersao());
						if(novaVersao && versao.getNivel().equals("crítica")) {
							versaoCritica = true;
						}
						if(novaVersao) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							Resources res = getResources();
							String titulo;
							String mensagem;
							if(versaoCritica) {
								titulo = res.getString(R.string.atualizacao_disponivel_obrigatoria);
								// The mandatory text follows the default message after a blank
								// line.
								mensagem = res.getString(R.string.atualizacao_mensagem_padrao)+"\n \n"; 
								mensagem = mensagem.concat(res.getString(R.string.atualizacao_obrigatoria));
							} else {
								titulo = res.getString(R.string.atualizacao_disponivel);
								mensagem = res.getString(R.string.atualizacao_mensagem_padrao);
							}
							
					        builder.setTitle(titulo);
					        // Not cancelable, so the user has to press one of the two buttons.
					        builder.setCancelable(false);
					        builder.setMessage(mensagem);
					        // "Atualizar" opens the store page for this package only when
					        // connected, and it finishes the activity either way.
					        builder.setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
				    	            Intent intent = new Intent(Intent.ACTION_VIEW);
				    	            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				    	            
				    	            if(HttpCommon.checkConnection(MainActivity.this)){
				    	            	startActivity(intent);
				    	            }
					                Log.d("MainActivity", "CLICOU EM ATUALIZAR");
					                finish();
					            }
					        });
					        // "Depois" finishes the activity for a "crítica" version; otherwise it
					        // stores true under the key "248".
					        builder.setNegativeButton("Depois", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					                if(versao.getNivel().equals("crítica")) {
						                finish();
					                } else {
						                new AppPrefs(MainActivity.this).putBoolean(getApplicationContext(), "248", true);
					                }
					                Log.d("MainActivity", "CLICOU EM Cancelar");
					            }
					        });
					        
					        AlertDialog alertDialog = builder.create();
					        alertDialog.show();
						}
					}
				}
			}
	        
	        if(getResources().getBoolean(R.bool.has_background_image)){
		    	ImageView backgroundImage = (ImageView)findViewById(R.id.menuHomeBackgroundImagem);
		    	if(backgroundImage != null){
		    		backgroundImage.setVisibility(View.VISIBLE);
		    	}
			}
	    
		    // After toggling the sliding menu, onResume is called directly to refresh the live
		    // button's visibility.
		    findViewById(R.id.btnMenu).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					toggleMenu(v);
					onResume();
				}
			});
		
		    // The "midia" extra is added only when a highlight is stored in the tag. The event
		    // label reads "Destaque <numero>|Mais informações" with the value
		    // "<idGloboVideos>|<type slug>|<slug>". Offline, the click does nothing.
		    findViewById(R.id.Main).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					TextView textViewDestaques = (TextView)findViewById(R.id.textViewDestaques);
					Intent intent = new Intent(MainActivity.this, MetadadosActivity.class);
					if(textViewDestaques.getTag() != null) {
						Destaque destaque = (Destaque) textViewDestaques.getTag();
						AppCommon.getVodApplication(MainActivity.this).trackEvent("Destaques", "Destaque "+destaque.getNumero()+"|Mais informações", destaque.getMidia().getIdGloboVideos()+"|"+ApiCommon.getTipoMidiaSlug(destaque.getMidia().getNatureza())+"|"+destaque.getMidia().getSlug(), null);
						intent.putExtra("midia", destaque.getMidia());
					}
					if(HttpCommon.checkConnection(MainActivity.this)){
					startActivity(intent);
					}
				}
			});
		
		    findViewById(R.id.btnAssistirDestaques).setOnClickListener(new OnClickListener() {
				// Resolved once when the listener is created, so onClick reads that button's tag
				// without another lookup.
				Button btnAssistirDestaques = (Button)findViewById(R.id.btnAssistirDestaques);
				public void onClick(View v) {
					Destaque destaque = null;
					
					if(btnAssistirDestaques.getTag() != null) {
						destaque = (Destaque) btnAssistirDestaques.getTag();
						AppCommon.getVodApplication(MainActivity.this).trackEvent("Destaques", "Destaque "+destaque.getNumero()+"|"+getResources().getString(R.string.texto_assistir_destaques)+"", destaque.getMidia().getIdGloboVideos()+"|"+ApiCommon.getTipoMidiaSlug(destaque.getMidia().getNatureza())+"|"+destaque.getMidia().getSlug(), null);
					}
					
					Intent intent;
					
					// Playback is allowed when the user succeeded and the stored TOKEN_EXPIRACAO
					// timestamp is still in the future, or when the highlight media is not
					// fechado. Example: a logged-out user with an open media goes to the player;
					// the same user with a fechado media, or with no highlight yet, goes to
					// LoginActivity.
					if((AppCommon.getVodApplication(MainActivity.this).getUsuario().getSuccess() && 
							(new Date().getTime() < new AppPrefs(MainActivity.this).getLong(MainActivity.this, AppPrefs.TOKEN_EXPIRACAO)))
							|| (destaque != null && destaque.getMidia() != null && !destaque.getMidia().isFechado())){
						// Vitamio is the default player. is_globo_videos switches to
						// PlayerVideoActivity and takes precedence over use_player_nativo, which
						// selects NativePlayerVideoActivity.
						intent = new Intent(MainActivity.this, VitamioPlayerVideoActivity.class);
						
						if(getResources().getBoolean(R.bool.is_globo_videos)) {
			        		intent = new Intent(MainActivity.this, PlayerVideoActivity.class);
			        	} else if(getResources().getBoolean(R.bool.use_player_nativo)) {
			        		intent = new Intent(MainActivity.this, NativePlayerVideoActivity.class);
			        	}
						// Before the highlights load there is no Destaque, and the player starts
						// with no "midia" extra.
						if(destaque != null) {
							intent.putExtra("midia", destaque.getMidia());
						}
					  }else{
						  intent = new Intent(MainActivity.this, LoginActivity.class);
					  }
					  if(HttpCommon.checkConnection(MainActivity.this)){
					  startActivity(intent);
					  }
				  }
				
			});
        
        }
    }
    
    @Override
    public void onDestroy() {
    	// Matches onCreate, which starts the tracker only when a connection exists.
    	if(HttpCommon.checkConnection(this)){
    		AppCommon.getVodApplication(this).closeGoogleAnalyticsTracker();
    	}
    	super.onDestroy();
    }
    
    @Override
	protected void onResume() {
    	// Unlike onCreate, this refresh checks only the TEM_AO_VIVO preference, not the
    	// connection.
    	AppPrefs prefs = new AppPrefs(this);
    	Button btnAoVivo = (Button)findViewById(getResources().getIdentifier("btnAoVivo", "id", getPackageName()));
		if(btnAoVivo != null){
    		if(prefs.getBoolean(getApplicationContext(), AppPrefs.TEM_AO_VIVO)){
    			btnAoVivo.setVisibility(View.VISIBLE);
    		}else{
    			btnAoVivo.setVisibility(View.INVISIBLE);
    		}
		}
    	
		super.onResume();
	}
    
}
