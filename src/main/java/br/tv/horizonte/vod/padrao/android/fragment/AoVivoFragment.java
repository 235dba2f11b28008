/*
 * Builds the live-event screen from the AoVivo JSON cached in preferences. The first event becomes
 * a highlight view with a title, a placeholder image and a play button. When that event has more
 * than one media, a two-tab host is set up that swaps two child list fragments. The play button
 * opens a player activity if the user's login succeeded and the stored token has not expired,
 * passing the event's media id and a Midia built for it; otherwise it opens the login screen. All
 * of this runs in onCreate against views in the host activity's layout, and only the first event
 * is used.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.LoginActivity;
import br.tv.horizonte.vod.padrao.android.NativePlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.PlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VitamioPlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Date;

public class AoVivoFragment extends BaseFragment {
	
	protected View footerView;
	/**
	 * Set true by createDestaqueEvento when the title view is filled; it stays false when the
	 * event has no name.
	 */
	boolean hasTitulo;
	private BaseActivity activity = null;
	private ItensAoVivoFragment itensAoVivoFragment = null;
	private ItensAoVivoVideoFragment itensAoVivoVideoFragment = null;
	private TabHost mTabHost = null;
	/**
	 * Media of the first live event; createTabView removes its first entry when it builds the
	 * counted tab.
	 */
	private ArrayList<Midia> midias = null;
	private GsonBuilder gsonBuilder = new GsonBuilder();
	private Gson gson = gsonBuilder.create();
	
	AoVivo aoVivo = null;
	
	public static AoVivoFragment newInstance(String title) {
		return new AoVivoFragment();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Both child fragments exist before any tab is built, so the tab listener reuses the same
		// instances on every switch.
		itensAoVivoFragment = new ItensAoVivoFragment();
		itensAoVivoVideoFragment = new ItensAoVivoVideoFragment();
		
		super.onCreate(savedInstanceState);
		
		activity = this.getBaseActivity();

		HttpCommon.checkConnection(activity);
		
		AppPrefs mAppPrefs = new AppPrefs(activity);
		String json = mAppPrefs.getString(activity, AppPrefs.AO_VIVO);
		
		// Gson returns null for a null or empty string, and a cache with no live event counts as none,
		// so aoVivo may be null from here on.
		aoVivo = gson.fromJson(json, AoVivo.class);
		if(aoVivo != null && (aoVivo.getAovivo() == null || aoVivo.getAovivo().isEmpty()))
			aoVivo = null;
		
		// The tracked path is the two live title strings and a slug of the first event's name,
		// joined by slashes; when there is no event, nothing is tracked.
		if(aoVivo != null)
		 AppCommon.getVodApplication(this.getActivity())
		 		.trackView(getResources().getString(R.string.track_view_title_live)+"/"+
		 					getResources().getString(R.string.track_view_title_live_event)+"/"+
		 					StringCommon.toSlug(aoVivo.getAovivo().get(0).getNome())); 
		 
		// Only the first event's media are used; when that event has none, midias stays null,
		// which skips the tabs and dismissLoading below.
		if(aoVivo != null && aoVivo.getAovivo() != null && aoVivo.getAovivo().get(0).getMidias() != null){
			midias = aoVivo.getAovivo().get(0).getMidias();
		} 
		
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout destaqueMidiaEvento = (RelativeLayout) layoutInflater.inflate(R.layout.item_video_ao_vivo, null);
		
		
		// Called even when aoVivo is null; the highlight is then added with nothing shown or
		// wired.
		createDestaqueEvento(destaqueMidiaEvento, aoVivo);
		
		RelativeLayout relativeLayoutDestaque = (RelativeLayout) activity.findViewById(R.id.relativeLayoutDestaqueAoVivo);
		
		// addView needs relativeLayoutDestaqueAoVivo to exist in the activity's layout, because
		// views are looked up there and not in a fragment view.
		relativeLayoutDestaque.addView(destaqueMidiaEvento);
		
		if(midias != null && midias.size() > 0){
			
			// Tabs are built only for two or more media; with exactly one, only the highlight is
			// shown and loading is dismissed.
			if(midias.size() > 1){
				
				mTabHost = (TabHost) activity.findViewById(R.id.mytabhost);
				
				if(mTabHost != null){
					
					mTabHost.setup();
					 
					// The first tab has no count. The second shows one, and building it removes
					// the first media, so the order of these two calls matters.
					setupTab(new TextView(activity), getResources().getString(R.string.action_avovivo_tab1), false);
					setupTab(new TextView(activity), getResources().getString(R.string.action_avovivo_tab2), true);
					
					LinearLayout linearLayoutTab = (LinearLayout) activity.findViewById(R.id.linearLayoutTab);
					
					if(linearLayoutTab != null){
						
						linearLayoutTab.setVisibility(View.VISIBLE);
					}
					
					// The montaVideo flag is set before the first child fragment is added to
					// R.id.ItensAoVivo, which is the container of the initial tab.
					Bundle bundle = new Bundle();
					bundle.putBoolean("montaVideo", true);
					itensAoVivoFragment.setArguments(bundle);
						
					// Initiate ItemsFragment as the first Fragment
					activity.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.ItensAoVivo, itensAoVivoFragment).commit();
						
					 // now set the TabChanged listener
					mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
							
						@Override
						public void onTabChanged(String tabId) {
			                	
							// Each switch shows one container and hides the other, replaces the
							// child fragment in the visible one, and adds the transaction to the
							// back stack. It then reports a live event labelled with the tab title
							// and the event name.
							FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
								
							ft.addToBackStack(null);
								
							if(mTabHost.getCurrentTab() == 0){
									
								activity.findViewById(R.id.ItensAoVivo).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.ItensAoVivoVideo).setVisibility(View.GONE);
									
								ft.replace(R.id.ItensAoVivo, itensAoVivoFragment);
								ft.commit();
								
								if(aoVivo != null)
									AppCommon.getVodApplication(getActivity())
										.trackEvent(getResources().getString(R.string.track_event_title_live), 
											getResources().getString(R.string.action_avovivo_tab1), " "+aoVivo.getAovivo().get(0).getNome(), null);
							} else {
									
								activity.findViewById(R.id.ItensAoVivoVideo).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.ItensAoVivo).setVisibility(View.GONE);
									
								ft.replace(R.id.ItensAoVivoVideo, itensAoVivoVideoFragment);
								ft.commit();
								
								if(aoVivo != null)
									AppCommon.getVodApplication(getActivity())
										.trackEvent(getResources().getString(R.string.track_event_title_live), 
											getResources().getString(R.string.action_avovivo_tab2), " "+aoVivo.getAovivo().get(0).getNome(), null);
							}
						}
					});
				}
			}	
			
			activity.dismissLoading();
		}
	}
	
	/**
	 * Adds a tab whose tag and label are the given text. Its content factory returns the passed
	 * view, here an empty TextView, so the visible lists come from the child fragments and not
	 * from tab content.
	 */
	private void setupTab(final View view, final String tag, boolean temQuantidade) {
		
        View tabview = createTabView(activity, tag, temQuantidade);

        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabview)
                .setContent(new TabHost.TabContentFactory() {
                    public View createTabContent(String tag) {
                        return view;
                    }
                }));

    }
	
	/**
	 * Inflates the tab indicator; when temQuantidade is true it also attaches the count badge,
	 * which becomes visible only when the count is positive and both badge views are found.
	 */
	private View createTabView(final Context context, final String text, boolean temQuantidade) {

        LayoutInflater inflater  = (LayoutInflater) context
        		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view= inflater.inflate(R.layout.tabs_bg, null);

        View quantidade = inflater.inflate(R.layout.quantidade_videos, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);

		int counter = 0;

		if(temQuantidade){
			
			LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.relativeLayoutQuantidade);
			
			relativeLayout.addView(quantidade);
			
    		
    		RelativeLayout relativeLayoutQuantidade = (RelativeLayout) view.findViewById(R.id.relativeLayoutQuantidadeVideos);
        	TextView quantidadeVideos = (TextView) view.findViewById(R.id.quantidadeVideos);
            
            // The first media is dropped before counting, so the badge counts only the rest; for
            // example, three media with valid ids show 2. This also shrinks midias for any later
            // reader of the list.
            midias.remove(0);

        	for(Midia midia : midias){
        		// Long.MIN_VALUE is the value the play handler stores when a media has no id, so
        		// such entries are not counted.
        		if(midia.getIdGloboVideos() != Long.MIN_VALUE)
        			counter++;
        	}

        	if(counter > 0 && relativeLayoutQuantidade != null && quantidadeVideos != null){
        		
        		relativeLayoutQuantidade.setVisibility(View.VISIBLE);
        		quantidadeVideos.setText(counter+"");
        	}
		}
        
        tv.setText(text);

        return view;
    }
    
    /**
     * Fills the highlight view from the first event and leaves the view untouched when aoVivo is
     * null. The title, play button and image are each handled only if their view exists in the
     * inflated layout.
     */
    public void createDestaqueEvento(View view, final AoVivo aoVivo){
    	
    	if(aoVivo != null){
    		
    		TextView textView = (TextView) view.findViewById(R.id.textViewAoVivoTitulo);
		    
    		if(textView != null && aoVivo.getAovivo().get(0).getNome() != null && !"".equals(aoVivo.getAovivo().get(0).getNome())){
		    	textView.setText(aoVivo.getAovivo().get(0).getNome());
		      
    			textView.setVisibility(View.VISIBLE);
		    		
    			hasTitulo = true;
		    }
    		
		    ImageView imageView = (ImageView) view.findViewById(R.id.imageViewAoVivoPlay);
		    
		    if(imageView != null){
			    
		    	imageView.setOnClickListener(new View.OnClickListener() { 
		    			@Override
		    			public void onClick(View v) {
		    				
		    				Intent i = null;

		    				// Counts as logged in when the user result reports success and the
		    				// current time is before the token expiry stored in preferences.
		    				if(AppCommon.getVodApplication(activity).getUsuario().getSuccess() && new Date().getTime() < new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO)){
		    					
		    					AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);
		    					
		    					// Vitamio is the default player; when both flags are true,
		    					// is_globo_videos takes precedence over use_player_nativo.
		    					i = new Intent(activity, VitamioPlayerVideoActivity.class);
		    					
		    					if(getResources().getBoolean(R.bool.is_globo_videos))
		    						i = new Intent(activity, PlayerVideoActivity.class);
		    					else if(getResources().getBoolean(R.bool.use_player_nativo))
		    						i = new Intent(activity, NativePlayerVideoActivity.class);
		    					
		    					i.putExtra("idAoVivo", aoVivo.getAovivo().get(0).getIdMidia());
		    					
		    					// The Midia handed to the player gets its nature and title from
		    					// string resources and an event titled with the event name; the
		    					// concatenation turns a null name into "null".
		    					Midia midiaAoVivo = new Midia();
		    					midiaAoVivo.setNatureza(getResources().getString(R.string.track_event_title_label));		    					
		    					midiaAoVivo.setTitulo(getResources().getString(R.string.track_event_title_live));
		    					
		    					Metadados metadados = new Metadados();
		    					Metadados.Evento evento = metadados.new Evento();
		    					
		    					midiaAoVivo.setMetadados(metadados);
		    					midiaAoVivo.getMetadados().setEvento(evento);
		    					midiaAoVivo.getMetadados().getEvento().setTitulo(aoVivo.getAovivo().get(0).getNome()+"");
		    					
		    					// A non-numeric media id makes Long.parseLong throw
		    					// NumberFormatException, while a null id is stored as
		    					// Long.MIN_VALUE, the no-id marker.
		    					if(aoVivo.getAovivo().get(0).getIdMidia() != null)
		    						midiaAoVivo.setIdGloboVideos(Long.parseLong(aoVivo.getAovivo().get(0).getIdMidia()));
		    					else 
		    						midiaAoVivo.setIdGloboVideos(Long.MIN_VALUE);
		    					
		    					i.putExtra("midiaAoVivo", midiaAoVivo);
		    					
		    				} else {
		    				
		    					i = new Intent(activity, LoginActivity.class);
		    				}
		    				
		    				// The intent is built first, but the activity starts only if the
		    				// connection check passes.
		    				if (HttpCommon.checkConnection(activity)) {
		    					startActivity(i);
		    				}
		    			}
		    		});
			    
		    	imageView.setVisibility(View.VISIBLE);
		    }

		    SmartImageView smartImageView = (SmartImageView) view.findViewById(R.id.imageViewAoVivoImagem);
		    
		    final RelativeLayout relativeImageView = (RelativeLayout) view.findViewById(R.id.relativeImage);
		    
		    if(smartImageView != null){
			    
			    // Only a placeholder background is set here; no remote image is loaded.
			    smartImageView.setBackgroundResource(R.drawable.placeholder_evento);
			    
		    	smartImageView.setVisibility(View.VISIBLE);
		    	
		    	if(relativeImageView != null){
			    	view.findViewById(R.id.relativeImage).setVisibility(View.VISIBLE);
		    	}
		    }
    	}
    	
    }
}
