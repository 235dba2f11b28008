/*
 * Full-screen video player screen that runs a chain of server checks before it builds the player,
 * then reports viewing progress while the video plays. verificaStatus is the hub. It reads a row
 * of boolean flags in a fixed order and starts the first step not yet done. Each step, usually an
 * AsyncTask, sets its flag in onPostExecute and calls verificaStatus again. The media comes from
 * the launching Intent, either as a serialized object or as a live id string. A failing step
 * removes the player view and shows a dialog whose button finishes the activity, and canShowDialog
 * keeps later error dialogs from stacking.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Playback;
import br.tv.horizonte.vod.padrao.android.vo.PlaybackCheck;
import br.tv.horizonte.vod.padrao.android.vo.Progress;

import com.selvoro.player.Player;
import com.selvoro.player.listeners.EventListener;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Player de video.
 */
public class PlayerVideoActivity extends BaseActivity {
	
	public static final int ERR_GEOBLOCKING = 12;
	public static final int ERR_DISPOSITIVO_NAO_AUTORIZADO = 11;
	public static final int ERR_MIDIA_SOMENTE_PARA_ASSINANTES = 10;
	public static final int ERR_ACESSO_SIMULTANEO = 8;
	public static final int ERR_STREAMING = 9;
	public static final int ERR_LOGIN_REDIRECT = 7;
	public static final int ERR_AUTH_INVALID_HASH_MATCH = 6;
	public static final int ERR_AUTH_INVALID_USER = 5;
	public static final int ERR_AUTH_CONNECTION_FAILED = 4;
	public static final int ERR_MIDIA_NAO_SUPORTADA = 13;
	public static final int ERR_MIDIA_NAO_ENCONTRADA = 14;
	
	/**
	 * Long.MIN_VALUE marks that no user is logged in. It stays at that value when
	 * bypassVerificacoes runs, and that is the value the tasks then send to the API.
	 */
	private long vodUser = Long.MIN_VALUE;
	public FrameLayout rootLayout; 
	private Midia midia;
	DadosUsuario dadosUsuario = null;
	/**
	 * Reply of the start-playback request; set only when the reply carried no refusal reason, and
	 * read by verificarMidia for the video id.
	 */
	private Playback playback = null;
	/**
	 * Stays null until montaPlayer creates the player library instance.
	 */
	private Player player = null;
	private ViewGroup viewGroupPlayer = null;
	/**
	 * Read from a boolean resource in onCreate. When false, the progress fetch, the resume seek
	 * and the saving of percentages are all skipped, and the timer only sends plain playback
	 * checks. bypassVerificacoes also forces it to false.
	 */
	private Boolean temProgresso = false;
	/**
	 * Shared between the timer and onPlay: the timer stores the latest playback position here, and
	 * onPlay overwrites it with the resume point before seeking.
	 */
	private int currentPosition = 0;
	/**
	 * Counts 100 ms ticks of progressControl; reset to zero each time a playback check is sent.
	 */
	private int progressCounterControl = 0;
	
	/**
	 * Loading overlay, its text, and the placeholder shown over the player; the chain and the
	 * player callbacks update or hide them.
	 */
	private LinearLayout carregando;
	private TextView textoCarregando;
	private FrameLayout placeholder;
	
	/**
	 * Step flags read by verificaStatus, one per step. Most start false so their step runs.
	 * verificouControleParental starts true, so the PIN step is skipped unless the start-playback
	 * reply asks for it.
	 */
	private Boolean verificouUsuarioAutenticado = false;
	private Boolean verificouDispositivoAutenticado = false;
	private Boolean verificouInicioPlayback = false;
	private Boolean verificouMidia = false;
	private Boolean verificouControleParental = true;
	private Boolean buscouProgresso = false;
	private Boolean verificouProgresso = true;
	private Boolean verificouPreferenciasUsuario = false;
	
	/**
	 * A non-null task field means that step's request was already sent. The guards in the launcher
	 * methods therefore keep onResume and repeated calls of verificaStatus from sending it twice.
	 * Only checkPlaybackInnerTask is cleared after each run, and startPlaybackInnerTask after a
	 * PIN is accepted.
	 */
	private BuscaDadosUsuarioInnerTask buscaDadosUsuarioInnerTask = null;
	private BuscaDispositivoAutenticadoInnerTask buscaDispositivoAutenticadoInnerTask = null;
	private ProgressoInnerTask progressoInnerTask = null;
	private StartPlaybackInnerTask startPlaybackInnerTask = null;
	private CheckPlaybackInnerTask checkPlaybackInnerTask = null;
	
	/**
	 * True when the Intent carried idAoVivo; verificarMidia then builds the player straight from
	 * the parsed id instead of from the playback reply.
	 */
	private Boolean isAoVivo = false;
	
	/**
	 * Starts true and is set to false right after the first error dialog is requested, so
	 * exibeDialog and exibeDialogAutenticacao show nothing for later errors on this screen.
	 */
	public boolean canShowDialog = true;
	/**
	 * Makes sure the play event is tracked, and the stored progress resumed, only on the first
	 * onPlay, not again after a pause.
	 */
	public boolean hasTracked = false;
	
    /**
     * Binds the views, reads the progress resource and picks the media from the Intent. No network
     * step starts here; onResume, which follows onCreate, drives the check chain.
     */
    @Override
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        Log.d("Começou o player - ", "Globo.com");
        
        // Esconde barra de títulos do app
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Desabilita o menu lateral
        getSlidingMenu().setTouchModeAbove(2);
        
        setContentView(R.layout.player_video);
        
        // Without a connection no views are bound and no media is read, and onResume, finding no
        // media, starts no chain.
        if (HttpCommon.checkConnection(this)) {
        	
        	rootLayout = (FrameLayout) this.findViewById(R.id.frameLayout1);
        	viewGroupPlayer = (ViewGroup) this.findViewById(R.id.player);
        	placeholder = (FrameLayout) findViewById(R.id.placeholder);
        	carregando = (LinearLayout) findViewById(R.id.linearLayoutPlayerProgressBar);
        	
			textoCarregando = (TextView) carregando.findViewById(R.id.textViewLoading);
			textoCarregando.setVisibility(View.VISIBLE);
			
			temProgresso = getResources().getBoolean(R.bool.exibe_progress_bar);
			
			if ( getIntent().hasExtra("midia") ) {
				midia = (Midia) getIntent().getSerializableExtra("midia");
				// Builds the loading text from the title_charge_video string, an article chosen by
				// ApiCommon.isMasculino, and the lower-cased media type name, ending in a period.
				// The same text is rebuilt in onPlayReady.
				StringBuilder texto = new StringBuilder();
				texto.append( getResources().getString(R.string.title_charge_video) );
				texto.append(ApiCommon.isMasculino(midia.getNatureza()) ? " o " : " a " );
				texto.append(ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) );
				texto.append(".");
				alteraTextoCarregando( texto.toString() );
			} else if ( getIntent().hasExtra("idAoVivo") ) {
				// Live branch: the media object is empty apart from the id parsed from the
				// idAoVivo string. A full live media object passed as midiaAoVivo is only swapped
				// in on the first onPlay.
				isAoVivo = true;
				midia = new Midia();
				try {
					alteraTextoCarregando( "Por favor, aguarde. Carregando o vídeo.");
					// If the string is not a valid long, the exception is printed and the id is
					// never set. The chain still starts in onResume because midia is not null.
					long idAoVivoLong = Long.parseLong( getIntent().getStringExtra("idAoVivo") );
					midia.setIdGloboVideos( idAoVivoLong );
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With neither extra there is nothing to play, so the player view is removed and a
				// generic error is shown. midia stays null, so onResume starts no checks.
				destroyPlayer();
				exibeDialog(getResources().getString(R.string.title_alert_atencao), getResources().getString(R.string.text_alert_erro_generico));
				canShowDialog = false;
			}
			
        }
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs each time the screen returns to the foreground, so verificaStatus is re-entered.
    	// Steps already sent are not resent thanks to the task guards, but a pending
    	// parental-control step shows its PIN dialog again.
    	if(midia != null && HttpCommon.checkConnection(this)) {
    		verificaStatus();
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Stops the player library instance before the activity is torn down.
    	if ( player != null ) {
    		player.release();
    		player.stop();
    	}
    	if ( viewGroupPlayer != null ) {
    		// Removing the pending progressControl callback ends the 100 ms loop, which would
    		// otherwise keep reposting itself and reading the player after destruction.
    		viewGroupPlayer.removeCallbacks(progressControl);
    	}
    	super.onDestroy();
    }
    
    private void alteraTextoCarregando( String texto ) {
		textoCarregando.setText(texto);
    }
    
    /**
     * Self-rescheduling ticker started in onPlayReady. It reposts itself on the player view every
     * 100 ms and sends a playback check every N ticks, where N is the player_timer_check_playback
     * integer resource.
     */
    private Runnable progressControl = new Runnable() {
        @Override
        public void run() {
               progressCounterControl++;
               
               // A check fires only when the counter equals the resource value and that value is a
               // multiple of ten. With 300, for example, one check goes out every 300 ticks of 100
               // ms, about every 30 seconds, and the counter restarts at zero.
               if( (progressCounterControl%10) == 0 && progressCounterControl == getResources().getInteger(R.integer.player_timer_check_playback) ) {
            	   
            	   progressCounterControl = 0;
            	   if ( temProgresso ) {
            		
				    	 currentPosition = player.getCurrentPosition();
				    	 double duration = player.getDuration();
				    	 // Percentage watched, rounded up: position 45,300 out of a duration of
				    	 // 120,000 gives 37.75, sent as 38. It is sent only when higher than the
				    	 // stored result, so seeking backwards never lowers the saved value.
				    	 double newProgress = Math.ceil(100.0 * currentPosition / duration);
            		
	            	   	if ( newProgress > midia.getProgress().getResultado() ) {
	            	   		checkPlayback( newProgress );
	            	   	}
				} else {
					// Without progress tracking the check still goes out, using Double.MIN_VALUE
					// as the progress to mean there is nothing to save.
					checkPlayback();
				}
               	
               }
               // Reposted after every tick, whether or not a check was sent, so the loop keeps
               // going until onDestroy removes it.
               viewGroupPlayer.postDelayed(progressControl, 100);
        }
   };
   
	/**
	 * Verifica e valida as etapas da "pré verificações" ao player.
	 */
	public void verificaStatus() {

		// Verifica se o login usuário foi confirmado
		if (!verificouUsuarioAutenticado) {
			// The branch order is the order of the chain. Each step's callback sets its flag and
			// calls back in, so moving a branch changes which checks run before the player is
			// built.
			verificarUsuarioAutenticado();
		
		// Verificações sobre dispositivo    
		} else if (!verificouDispositivoAutenticado) {
			verificarDispositivoAutenticado();
		
		// Faz chamada ao Start
		} else if (!verificouInicioPlayback) {
			verificarInicioPlayback();
			
		// Verifica se o controle parental é valido
		} else if (!verificouControleParental) {
			verificarControleParental();
			
		// Preferência do Usuario
		} else if (!verificouPreferenciasUsuario) {
			verificarPreferenciasUsuario();
			
		// Busca o progresso
		} else if (temProgresso && !buscouProgresso) {
			// Runs only when progress tracking is on; otherwise the media step directly follows
			// the preferences step.
			buscarProgresso();
			
		// Verifica a mídia
		} else if (!verificouMidia) {
			verificarMidia();	
			
		// Inicia o player
		} else {
			// Reached again on every later call once all flags are set, including from onResume.
			// startPlayer then only hides the placeholder, and the loading text switches to the
			// "Iniciando" form.
			startPlayer();
			
			StringBuilder texto = new StringBuilder();
			texto.append("Iniciando ");
			texto.append(ApiCommon.isMasculino(midia.getNatureza()) ? "o " : "a " );
			texto.append(ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) );
			texto.append(".");

			alteraTextoCarregando( texto.toString() );
			
		}
		
	}
	
	/**
	 * Used for media that is not closed when no user is logged in. Every user-specific step is
	 * marked done and progress is disabled, so the chain goes straight to the start-playback
	 * request and then builds the player.
	 */
	public void bypassVerificacoes() {
		verificouUsuarioAutenticado = true;
		verificouDispositivoAutenticado = true;
		verificouControleParental = true;
		temProgresso = false;
		buscouProgresso = true;
		verificouProgresso = true;
		verificouPreferenciasUsuario = true;
		verificaStatus();
	}
	
	public void verificarUsuarioAutenticado() {
		// Branches on whether the application's stored user reports a successful login.
		if (!AppCommon.getVodApplication( this ).getUsuario().getSuccess()) {
			
			// Open media plays without login; closed media needs one, so the view is removed and a
			// dialog offers the login screen.
			if (!midia.isFechado()) {
				bypassVerificacoes();
			} else {
				destroyPlayer();
				exibeDialogAutenticacao(getResources().getString( R.string.title_alert_entrar), getResources().getString( R.string.text_alert_erro_inesperado));
				canShowDialog = false;
			}
		
		} else {
			// The logged-in user's id is kept in vodUser and passed into every later task.
			vodUser = AppCommon.getVodApplication( this ).getUsuario().getVodUser();
			buscaDadosUsuario();
		}
	}

	public void buscaDadosUsuario() {
		// 1 - Chamada: Verifica dados autenticado
		if (buscaDadosUsuarioInnerTask == null) {
			// Step 1 for a logged-in user: the profile fetch marks the user step done only on
			// success.
			buscaDadosUsuarioInnerTask = new BuscaDadosUsuarioInnerTask( this, vodUser );
			buscaDadosUsuarioInnerTask.execute();
		}
	}

	/**
	 * Rotina de verificação se o dispositivo esta autenticado.
	 */
	public void verificarDispositivoAutenticado() {
		// 2 - Chamada: Busca dados do dispositvo
		if (buscaDispositivoAutenticadoInnerTask == null) {
			// Step 2 looks up this device for the user; its callback may offer to register the
			// device.
			buscaDispositivoAutenticadoInnerTask = new BuscaDispositivoAutenticadoInnerTask( this, vodUser );
			buscaDispositivoAutenticadoInnerTask.execute();
		}
	}
	
	/**
	 * Valida se pode dar inicio a exibição do playback.
	 */
	public void verificarInicioPlayback() {
		// 3 - Chamada: Verifica se o Usuário pode dar inicio ao streaming
		if (startPlaybackInnerTask == null) {
			// Step 3 asks the server to start playback; its reply can defer to the
			// parental-control step.
			startPlaybackInnerTask = new StartPlaybackInnerTask( this, midia, vodUser );
			startPlaybackInnerTask.execute();
		}
	}
	

	/**
	 * Rotina de verificação de controle parental.
	 */
	public void verificarControleParental() {
		// Classe com a qual se infla o layout a partir do XML
		LayoutInflater factory = LayoutInflater.from(this);

		// Inflando o layout XML para a view   
		final LinearLayout entradaSenha = (LinearLayout) factory.inflate(R.layout.edit_text_pin, null);

		// Definindo a view referente ao edittext criado
		final EditText editText = (EditText) entradaSenha.findViewById(R.id.editTextControleParental);
		// Numeric keypad with masked digits for the PIN.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// Criando e definindo as configurações do dialog
		AlertDialog.Builder controleParentalDialogBuilder = new AlertDialog.Builder(this);
		controleParentalDialogBuilder.setTitle("Controle Parental");
		controleParentalDialogBuilder.setMessage("O controle parental está ativo. Digite a sua senha para liberar o conteúdo.");
		
		controleParentalDialogBuilder.setPositiveButton("Liberar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed PIN goes to CheckControleParentalInnerTask; the chain continues only
				// from that task's callback.
				new CheckControleParentalInnerTask( PlayerVideoActivity.this, vodUser, editText.getText().toString() ).execute();
			}
			
		});
		
		controleParentalDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelling closes the screen, since playback cannot start without the PIN.
				finish();
			}
			
		});
		
		AlertDialog controleParentalDialog = controleParentalDialogBuilder.create();
		// The PIN layout is set as the dialog's view after create and before show.
		controleParentalDialog.setView(entradaSenha);
		controleParentalDialog.show();
		
	}
	
	public void buscarProgresso() {
		
		// verifica se já possui progresso
		if(midia.getProgress() != null && midia.getProgress().getSucesso()) {
			
			buscouProgresso = true;
			verificaStatus();
			
		} else {
		
			buscaProgresso();
			
		}						
		
	}
	
	public void buscaProgresso() {
		// Verifica se o devemos verificar o progresso	
    	if ( progressoInnerTask == null ) {
			progressoInnerTask = new ProgressoInnerTask( this, midia, vodUser);
			progressoInnerTask.execute();
    	}
	}
	
	public void checkPlayback() {
		// Double.MIN_VALUE is the sentinel for no progress to save; CheckPlaybackInnerTask stores
		// a new value only when the progress differs from it.
		checkPlayback(Double.MIN_VALUE);
	}
	
	public void checkPlayback(double progresso) {
		// Verifica se o é necessário validar o progresso
		if ( checkPlaybackInnerTask == null ) {
			checkPlaybackInnerTask = new CheckPlaybackInnerTask( this, midia, vodUser, progresso );
			checkPlaybackInnerTask.execute();
		}
	}
	
	
	/**
	 * Marca as preferências do usuário como verificadas.
	 */
	public void verificarPreferenciasUsuario() {
		
		// No request is made; setting the flag moves the chain on to the progress or media step.
		verificouPreferenciasUsuario = true;
		verificaStatus();
		
	}
	
	/**
	 * Verifica a mídia e monta o player com o id do GloboVideos.
	 */
	public void verificarMidia() {
		
		// Live streams use the id parsed in onCreate. On-demand media takes the id from the start
		// reply's original video entry, which must be a non-empty decimal integer string for
		// Integer.parseInt.
		if ( isAoVivo ) {
			montaPlayer( (int) midia.getIdGloboVideos() );
		} else if ( playback != null && playback.getVideos() != null && playback.getVideos().getGlobovideos() != null && playback.getVideos().getGlobovideos().getOriginal() != null && !"".equals( playback.getVideos().getGlobovideos().getOriginal() ) ) {
			int idGloboVideos = Integer.parseInt( playback.getVideos().getGlobovideos().getOriginal() );
			montaPlayer( idGloboVideos );
		} else {
			// Without that id nothing can be played, so the screen ends with a generic error.
			destroyPlayer();
			exibeDialog( getResources().getString(R.string.title_alert_atencao), getResources().getString(R.string.text_alert_erro_generico));
			canShowDialog = false;
		}
		
	}
	
	/**
	 * Creates the player for the id, sets the stored token, wires the event listener and attaches
	 * the player to its view. It then marks the media step done and re-enters verificaStatus,
	 * which lands in startPlayer.
	 */
	private void montaPlayer( int idGloboVideos ) {
		player = new Player( idGloboVideos );
		AppPrefs appPrefs = new AppPrefs( this );
		String token = appPrefs.getString( getApplicationContext(), AppPrefs.TOKEN_CODIGO );
		// Only a stored token is passed; the log line records whether one exists, not its value.
		if ( token != null )  {
			player.setAuthenticationToken(token);
		}
		Log.d("", "token - " + ( token != null ? "definido" : "nulo" ) );
		
		player.setEventListener(new EventListener() {
			@Override
			public void onPlay() {
				
				// Resume happens once, on the first onPlay, and only when a stored result exists.
				// With a result of 40 and a duration of 600,000, currentPosition becomes 240,000
				// and the player seeks there.
				if ( temProgresso && !hasTracked ) {
					if ( midia.getProgress() != null && midia.getProgress().getResultado() != Double.MIN_VALUE ) {
	            	   	// A stored 100 means the item was finished, so 0 is sent as the new
	            	   	// progress. The seek then uses currentPosition as it stands, which is 0
	            	   	// unless the timer has already stored a position.
	            	   	if ( midia.getProgress().getResultado() != 100 ) {
	            	   		currentPosition = (int) ( player.getDuration() * ( midia.getProgress().getResultado() / 100 ) );
	            	   	} else {
	            	   		checkPlayback( 0 );
	            	   	}
	            	   player.seekTo(currentPosition);
	            	}
				}  
				
				if ( !hasTracked ) {
					
					hasTracked = true;
					
					// Verifica se foi passado o AoVivo diretamente
					if ( getIntent().hasExtra("midiaAoVivo") && getIntent().getSerializableExtra("midiaAoVivo") != null ) {
						Midia midiaAoVivo = (Midia) getIntent().getSerializableExtra("midiaAoVivo");
						midiaAoVivo.setProgress( midia.getProgress() );
						midia = midiaAoVivo;
					}
					
					String stringToTrack = "";
					
					// For this one app slug the label also carries the event title. For example,
					// id 123, event "Final" and title "Round 1" give " 123|Final|Round 1"; other
					// apps get " 123|Round 1".
					if ( "combate".equals( getResources().getString(R.string.app_name_slug) ) ) {
						if ( midia.getIdGloboVideos() != Long.MIN_VALUE && midia.getMetadados() != null && midia.getMetadados().getEvento() != null && midia.getMetadados().getEvento().getTitulo() != null && midia.getTitulo() != null ) {
							stringToTrack = " " + midia.getIdGloboVideos() + "|" + midia.getMetadados().getEvento().getTitulo() + "|" + midia.getTitulo();
						}
					} else {
						if ( midia.getIdGloboVideos() != Long.MIN_VALUE && midia.getMetadados() != null && midia.getTitulo() != null ) {
							stringToTrack = " " + midia.getIdGloboVideos() + "|" + midia.getTitulo();
						}
					}
					
					// An empty label means a required field was missing, and then no event is
					// sent.
					if ( midia != null && midia.getNatureza() != null && !"".equals(stringToTrack) ) {
						AppCommon.getVodApplication( PlayerVideoActivity.this )
							.trackEvent(
								getResources().getString( R.string.track_event_title_play ),
								ApiCommon.capitalize( midia.getNatureza() ),
								stringToTrack,
								null   
							);
					}
					
				}
				
				super.onPlay();
			}
			
			@Override
			public void onPlayReady() {
				// The loading overlay and placeholder are hidden, and the progress ticker starts
				// here, so no periodic checks are sent before the player is ready.
				super.onPlayReady();
				Log.d("PlayerVideoActivity", "onPlayReady called");
				StringBuilder texto = new StringBuilder();
				texto.append( getResources().getString( R.string.title_charge_video ) );
				texto.append(ApiCommon.isMasculino( midia.getNatureza() ) ? " o " : " a " );
				texto.append(ApiCommon.getTipoMidia( midia.getNatureza() ).toLowerCase(Locale.getDefault()) );
				texto.append(".");
				
				alteraTextoCarregando( texto.toString() );
				carregando.setVisibility( View.GONE );
				placeholder.setVisibility( View.GONE );
				viewGroupPlayer.postDelayed(progressControl, 100);
			}
			
			@Override
			public void onCompletion() {
				super.onCompletion();
				Log.d("PlayerVideoActivity", "onCompletion called");
				// logamos o acesso de realmente terminou aqui
				if ( temProgresso && player.getCurrentPosition() >= player.getDuration() ) {
					checkPlayback( 100 );
				}
				finish();
			}
			
			@Override
			public void onError(com.selvoro.player.Error error, Throwable throwable) {
				super.onError(error, throwable);
				
				Log.d("PlayerVideoActivity", "onError called");
				Log.d("Erro - ", "" + error.message );
				
				// Every case removes the player view, shows one dialog and then blocks further
				// dialogs. Only AUTHENTICATION_REQUIRED offers the login screen; the rest just
				// close the screen.
				switch (error) {
				
					case AUTHENTICATION_REQUIRED:
						destroyPlayer();
						exibeDialogAutenticacao( getResources().getString( R.string.title_alert_entrar ), getResources().getString( R.string.text_alert_erro_inesperado ) );
						canShowDialog = false;
						break;
						
					case DEVICE_UNAUTHORIZED:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_erro_dispositivo ), getResources().getString( R.string.text_alert_erro_dispositivo ) );
						canShowDialog = false;
						break;
						
					case GEOBLOCKING:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_erro_geoblock ), getResources().getString( R.string.text_alert_erro_geoblock_first ) + " " + getResources().getString( R.string.app_name ) + " " + getResources().getString( R.string.text_alert_erro_geoblock_complement ) );
						canShowDialog = false;
						break;
						
					case SIMULTANEOUS_ACCESS:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_acesso_simultaneo ), getResources().getString( R.string.text_alert_acesso_simultaneo ) );
						canShowDialog = false;
						break;
						
					case PLAYBACK_FAILED:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_streaming ) );
						canShowDialog = false;
						break;
						
					case UNSUPPORTED_MEDIA:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_midia_nao_suportada ) );
						canShowDialog = false;
						break;
						
					case VIDEO_NOT_FOUND:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_generico ) );
						canShowDialog = false;
						break;
				
					default:
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_streaming ) );
						canShowDialog = false;
						break;
				}
				
			}
			
		});
		// The player is attached before the flag is set, so the startPlayer call reached through
		// verificaStatus finds it.
		player.attachTo(viewGroupPlayer, this);
		
		// Fim da verificação da mídia
		verificouMidia = true;
		verificaStatus();
	}
	
	/**
	 * Esconde o placeholder quando o player ainda não está tocando.
	 */
	public void startPlayer() {
		// Leaves the player itself untouched; only the placeholder over it is hidden while it is
		// not playing.
		if ( player != null ) {
			if ( !player.isPlaying() ) {
				placeholder.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * Função para criar um novo dialog com o título e texto informados.
	 */
	private void exibeDialog( String title, String text ) {
		// Not cancelable, so the only way out is OK, which finishes the screen. The dialog is
		// still built when canShowDialog is false, but it is never shown.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(text)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  dialog.dismiss();
		        	  finish();
		          }
			}).create();
		if ( canShowDialog ) {
			dialog.show();
		}
	}
	
	private void exibeDialogAutenticacao( String title, String text ) {
		// Both buttons finish this screen, and Ok also opens LoginActivity. Unlike exibeDialog it
		// stays cancelable, and cancelling dismisses it without finishing.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(text)
			.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  dialog.dismiss();
		        	  finish();
		          }
			})
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
	        		  dialog.dismiss();
		        	  finish();
		        	  Intent intent = new Intent( PlayerVideoActivity.this, LoginActivity.class );
			          startActivity( intent );
		          }
			})
			.create();
		if ( canShowDialog ) {
			dialog.show();
		}
	}
	
	private class BuscaDadosUsuarioInnerTask extends AsyncTask<Void, Void, DadosUsuario> {
		
		/**
		 * The activity and user id are copied in when the step begins and used by the request.
		 */
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;

		
		public BuscaDadosUsuarioInnerTask(BaseActivity activity, long vodUser) {
			super();
			
            this.activity = activity;
            this.vodUser = vodUser;
		}

		@Override
	    protected DadosUsuario doInBackground(Void... voids) { 
			DadosUsuario dadosUsuario = null;
					
			try {
				// Runs on a worker thread; an unreachable host leaves the result null, which
				// onPostExecute treats as a failure.
				dadosUsuario = ApiClient.getNewProfileData( activity, vodUser );
	    	} catch (UnknownHostException e) { 
	    		AppCommon.showConectionDialog( activity );
	    	}
	
	    	return dadosUsuario;
	    }
	
		@Override
	    protected void onPostExecute(DadosUsuario dadosUsuario) {
			// Fails on a null result, or on an explicit false success with a non-empty error. A
			// reply whose success is null or whose error is empty is taken as valid.
			if ( dadosUsuario == null || (dadosUsuario.getSucesso() != null && !dadosUsuario.getSucesso() && dadosUsuario.getErro() != null && !"".equals( dadosUsuario.getErro() ) ) ) {
				destroyPlayer();
				exibeDialog( getResources().getString(R.string.title_alert_atencao), getResources().getString(R.string.text_alert_erro_streaming) );
				super.onPostExecute(dadosUsuario);
				return;
			}
			
			try {
				// The profile is stored both on the application object and in this screen's field
				// before the user step is marked done.
				AppCommon.getVodApplication( PlayerVideoActivity.this ).setDadosUsuario( dadosUsuario );
				PlayerVideoActivity.this.dadosUsuario = dadosUsuario;
				verificouUsuarioAutenticado = true;
				verificaStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(dadosUsuario);
	    }
		
	}
	
	private class BuscaDispositivoAutenticadoInnerTask extends AsyncTask<Void, Void, Dispositivo> {
		
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;

		
		public BuscaDispositivoAutenticadoInnerTask(BaseActivity activity, long vodUser) {
			super();
			
            this.activity = activity;
            this.vodUser = vodUser;
		}

		@Override
	    protected Dispositivo doInBackground(Void... voids) { 
			Dispositivo dispositivo = null;
			
			try {
				// Looks the device up by vodUser and the id from AppCommon.getUuid.
				dispositivo = ApiClient.getDispositivo( activity, vodUser, AppCommon.getUuid( activity ) );
			} catch (UnknownHostException e) { 
				// doInBackground runs off the UI thread, so removing the view and showing the
				// dialog are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						destroyPlayer();
						exibeDialog("", "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
						canShowDialog = false;
					}
				});
			}
	
	    	return dispositivo;
	    }
	
		@Override
	    protected void onPostExecute(Dispositivo dispositivo) {
	    	
			// A null result ends in the same message as a lookup that could not reach the server.
			if ( dispositivo != null ) {
				
				// A null success flag counts as authorised; only an explicit false leads to the
				// error branches.
				if ( dispositivo.getSucesso() == null || dispositivo.getSucesso() ) {
					
					verificouDispositivoAutenticado = true;
					verificaStatus();
					
				} else {
					
					// An error text containing "does not exist" leads to an offer to register the
					// device now or leave the screen.
					if ( dispositivo.getErro() != null && dispositivo.getErro().contains("does not exist") ) {
						
						// Criando e definindo as configurações do dialog
						AlertDialog.Builder dispositivoDialogBuilder = new AlertDialog.Builder( PlayerVideoActivity.this );
						
						dispositivoDialogBuilder.setMessage( getResources().getString( R.string.dispositivos_incluir_titulo ) );
						
						dispositivoDialogBuilder.setPositiveButton("Incluir agora", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Registration reuses this task's activity and user id. On success
								// the new task marks the device step done and continues the chain.
								new CadastraDispositivoInnerTask( BuscaDispositivoAutenticadoInnerTask.this.activity, BuscaDispositivoAutenticadoInnerTask.this.vodUser ).execute();
							}
							
						});
						
						dispositivoDialogBuilder.setNegativeButton("Incluir depois", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
							
						});
						
						AlertDialog dispositivoDialog = dispositivoDialogBuilder.create();
						dispositivoDialog.show();
						
					} else {
						
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_erro_dispositivo ), getResources().getString( R.string.text_alert_erro_dispositivo ) );
						canShowDialog = false;
						
					}
					
				}
					
			} else {
				destroyPlayer();
				exibeDialog("", "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
				canShowDialog = false;
			}
		
			super.onPostExecute(dispositivo);
	    	
	    }
		
	}
	
	private class CadastraDispositivoInnerTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;

		public CadastraDispositivoInnerTask(BaseActivity activity, long vodUser) {
			super();
			
            this.activity = activity;
            this.vodUser = vodUser;
		}
		
		@Override 
		protected ApiSuccessCheck doInBackground(Void... voids) {
			ApiSuccessCheck apiSuccessCheck = null;
				
			try {
				// The device is registered under the manufacturer and model joined by a space,
				// together with the same id used in the lookup.
				apiSuccessCheck = ApiClient.setDispositivo( activity, vodUser, Build.MANUFACTURER + " " + Build.MODEL, AppCommon.getUuid( activity ) );
	    	} catch (UnknownHostException e) { 
	    		AppCommon.showConectionDialog( activity );
	    	}
	    	
			return apiSuccessCheck;
		}
		
		@Override
		protected void onPostExecute( ApiSuccessCheck apiSuccessCheck ) {

			// A null result, such as after an unreachable host, shows nothing here and does not
			// advance the chain.
			if ( apiSuccessCheck != null ) {
				
				if ( !apiSuccessCheck.getSucesso() ) {
					
					// A reason containing "quantidade_maxima" gets its own message; any other
					// refusal gets the general one.
					if ( apiSuccessCheck.getMotivo().contains("quantidade_maxima") ) { 
						
						destroyPlayer();
						exibeDialog( "", getResources().getString(R.string.dispositivos_incluir_erro_quantidade_maxima) );
						canShowDialog = false;
						
					} else {
						
						destroyPlayer();
						exibeDialog( "", getResources().getString(R.string.dispositivos_incluir_erro_geral) );
						canShowDialog = false;
						
					}
					
				} else {
					
					verificouDispositivoAutenticado = true;
					verificaStatus();
					
				}
				
			}
			
			super.onPostExecute(apiSuccessCheck);
			
		}
		
	}
	
	private class StartPlaybackInnerTask extends AsyncTask<Void, Void, Playback> {

		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;

		public StartPlaybackInnerTask(BaseActivity activity, Midia midia, long vodUser) {
			super();
			
            this.activity = activity;
            this.midia = midia;
            this.vodUser = vodUser;
            
		}
		
		@Override 
		protected Playback doInBackground(Void... voids) {
			
			Playback playback = null;
			
			try {
				// Live starts send the media's video id plus the parsed live id. On-demand starts
				// send the media id with Long.MIN_VALUE in the live slot.
				if ( getIntent().hasExtra("idAoVivo") && getIntent().getStringExtra("idAoVivo") != null ) {
					
					playback = ApiClient.startPlayback( activity, "" + midia.getIdGloboVideos(), vodUser, Long.parseLong( getIntent().getStringExtra("idAoVivo") ) );
				} else {
					playback = ApiClient.startPlayback( activity, "" + midia.getId(), vodUser, Long.MIN_VALUE );
				}
	    	} catch (UnknownHostException e) { 
	    		AppCommon.showConectionDialog(activity);
	    	}
	    	
			return playback;
			
		}
		
		@Override
		protected void onPostExecute( Playback playback ) {
			if( playback != null ) {
	            // A non-empty reason means refusal. "duplo_acesso" shows the simultaneous-access
	            // message, "controle_parental" defers to the PIN step, "pais" shows the
	            // region-block message, and anything else is a generic error. Each path returns
	            // early, so the reply is not stored.
	            if( playback.getMotivo() != null && !"".equals( playback.getMotivo() ) ) {
	            	if( "duplo_acesso".equals( playback.getMotivo() ) ) {
						destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_acesso_simultaneo ), getResources().getString( R.string.text_alert_acesso_simultaneo ) );
						canShowDialog = false;
						super.onPostExecute(playback);
						return;
	            	} else if ( "controle_parental".equals( playback.getMotivo() ) ) {
						// Marks the start step done but reopens the parental step; once the PIN is
						// accepted, the start request is sent again.
						verificouInicioPlayback = true;
						verificouControleParental = false;
						verificaStatus();
						super.onPostExecute(playback);
						return;
	            	} else if ( "pais".equals( playback.getMotivo() ) ) {
	            		destroyPlayer();
	            		exibeDialog( getResources().getString( R.string.title_alert_erro_geoblock ), getResources().getString( R.string.text_alert_erro_geoblock_first ) + " " + getResources().getString( R.string.app_name ) + " " + getResources().getString( R.string.text_alert_erro_geoblock_complement ) );
	            		canShowDialog = false;
						super.onPostExecute(playback);
						return;
	            	} else {
	            		destroyPlayer();
						exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_generico ) );
						canShowDialog = false;
						super.onPostExecute(playback);
						return;
	            	}
	            } 
			} else {
				destroyPlayer();
				exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_generico ) );
				canShowDialog = false;
				super.onPostExecute(playback);
				return;
			}
			// Only a reply with no reason is kept; verificarMidia later reads the video id from
			// it.
			PlayerVideoActivity.this.playback = playback;
			verificouInicioPlayback = true;
			verificaStatus();

			
			super.onPostExecute(playback);
		}
		
	}
	
	private class ProgressoInnerTask extends AsyncTask<Void, Void, Progress>  {
		
		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;

		public ProgressoInnerTask(BaseActivity activity, Midia midia, long vodUser) {
			super();
			
            this.activity = activity;
            this.midia = midia;
            this.vodUser = vodUser;
            
		}
		
		@Override 
		protected Progress doInBackground(Void... voids) {
			Progress progress = null;
			
			try {
				progress = ApiClient.buscaProgresso( activity, "" + midia.getId(), vodUser );
				
	    	} catch (UnknownHostException e) { 
	    		AppCommon.showConectionDialog(activity);
	    	}
	    	
			return progress;
		}
		
		@Override
		protected void onPostExecute( Progress progress ) {   	
	    	// A failed or missing progress lookup becomes a successful result of 0, so playback
	    	// starts from the beginning instead of blocking the chain.
	    	if ( progress == null || !progress.getSucesso() ) {
	    		if ( progress == null ) {
	    			progress = new Progress();
	    		}
	    		progress.setSucesso( true );
	    		progress.setResultado( 0 );
	    	} 
	    	
	    	// Stored on the media the task was built with, where buscarProgresso, onPlay and the
	    	// timer read it.
	    	midia.setProgress( progress );
	    	buscouProgresso = true;
				
	    	verificaStatus();
			super.onPostExecute(progress);
		}
		
	}
	
	private class CheckPlaybackInnerTask extends AsyncTask<Void, Void, PlaybackCheck>  {
		
		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;
		
		/**
		 * Informar o progresso que se deseja salvar
		 */
		private double newProgress = 0;
		
		
		public CheckPlaybackInnerTask(BaseActivity activity, Midia midia, long vodUser, double newProgress) {
			super();
			
            this.activity = activity;
            this.midia = midia;
            this.vodUser = vodUser;
            this.newProgress = newProgress;
            
		}
		
		@Override 
		protected PlaybackCheck doInBackground(Void... voids) {
			PlaybackCheck playbackCheck = null;
			
			try {
				// Same live and on-demand split as the start request, with the progress
				// percentage, or Double.MIN_VALUE, added.
				if ( getIntent().hasExtra("idAoVivo") && getIntent().getStringExtra("idAoVivo") != null ) {
					playbackCheck = ApiClient.checkPlayback( activity, "" + midia.getIdGloboVideos(), vodUser, newProgress, Long.parseLong( getIntent().getStringExtra("idAoVivo") ) );
				} else {
					playbackCheck = ApiClient.checkPlayback( activity, "" + midia.getId(), vodUser, newProgress, Long.MIN_VALUE );
				}
	    	} catch (UnknownHostException e) { 
	    		AppCommon.showConectionDialog(activity);
	    	}
	    	
			return playbackCheck;
		}
		
		@Override
		protected void onPostExecute( PlaybackCheck playbackCheck )  {
			
	    	// Ends playback on a null reply, or on a refusal whose reason mentions neither
	    	// "dispositivo" nor "duplo_acesso"; those two reasons reach the last branch instead.
	    	if ( playbackCheck == null || ( !playbackCheck.getAutorizado() && !( playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("dispositivo") ) && !( playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("duplo_acesso") ) ) ) {
				
	    		destroyPlayer();
				exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_generico ) );
				canShowDialog = false;
				
	    	} else if ( playbackCheck.getAutorizado() && newProgress != Double.MIN_VALUE ) {

				// An authorised check with a real percentage updates the stored result that the
				// timer compares new percentages against.
				midia.getProgress().setResultado( newProgress );
            	
            } else {
            
            	// Reached by authorised checks with no percentage and by the two refusals kept out
            	// above. A "dispositivo" refusal matches none of these tests, so playback goes on.
            	if ( playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("duplo_acesso") ) {
            		destroyPlayer();
					exibeDialog( getResources().getString( R.string.title_alert_acesso_simultaneo ), getResources().getString( R.string.text_alert_acesso_simultaneo ) );
					canShowDialog = false;
    			} else if ( playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("usuario") ) {
    				destroyPlayer();
			    	exibeDialog( getResources().getString( R.string.title_alert_atencao ), getResources().getString( R.string.text_alert_erro_generico ) );
			    	canShowDialog = false;
				} else if ( "pais".equals( playbackCheck.getMotivo() ) ) {
					destroyPlayer();
		    		exibeDialog( getResources().getString( R.string.title_alert_erro_geoblock ), getResources().getString( R.string.text_alert_erro_geoblock_first ) + " " + getResources().getString( R.string.app_name ) + " " + getResources().getString( R.string.text_alert_erro_geoblock_complement ) );
		    		canShowDialog = false;
	            }
			}
	    	
	    	if ( !verificouProgresso ) {
	    		verificouProgresso = true;
	    		verificaStatus();
	    	}
	    	
	    	// Clearing the field lets the next timer tick or the completion send a new check.
	    	checkPlaybackInnerTask = null;
			
			super.onPostExecute(playbackCheck);
		}
		
	}
	
	private class CheckControleParentalInnerTask extends AsyncTask<Void, Void, ApiSuccessCheck>  {
		
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;
		private String pin = "";

		public CheckControleParentalInnerTask(BaseActivity activity, long vodUser, String pin) {
			super();
			
            this.activity = activity;
            this.vodUser = vodUser;
            this.pin = pin;
            
		}
		
		@Override 
		protected ApiSuccessCheck doInBackground(Void... voids) {
			ApiSuccessCheck controleParental = null;
			
			try {
				
				controleParental = ApiClient.checkControleParental( activity, vodUser, pin );
				
	    	} catch (UnknownHostException e) { 
	    		AppCommon.showConectionDialog(activity);
	    	}
	    	
			return controleParental;
		}
		
		@Override
		protected void onPostExecute( ApiSuccessCheck controleParental )  {
			
			if ( controleParental == null || !controleParental.getSucesso() ) {
				AlertDialog.Builder controleParentalErroDialogBuilder = new AlertDialog.Builder( PlayerVideoActivity.this );
				controleParentalErroDialogBuilder.setTitle("Senha inválida");
				controleParentalErroDialogBuilder.setMessage("A senha do controle parental está incorreta.");
				controleParentalErroDialogBuilder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Retrying re-enters verificaStatus; the parental flag is still false, so
						// the PIN dialog opens again.
						verificaStatus();
					}
					
				});
				controleParentalErroDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
					
				});
				AlertDialog controleParentalErroDialog = controleParentalErroDialogBuilder.create();
				controleParentalErroDialog.show();
			} else {
				// Reopens the start step and clears its task field, so verificaStatus sends the
				// start request again now that the PIN was accepted.
				verificouInicioPlayback = false;
				verificouControleParental = true;
				startPlaybackInnerTask = null;
				verificaStatus();
			}
			
			super.onPostExecute(controleParental);
		}
		
	}
	
	private void destroyPlayer() {
		// Only removes the player view from the root layout; the player object is released in
		// onDestroy. Both views stay null when onCreate found no connection, and then nothing is
		// removed.
		if ( rootLayout != null && viewGroupPlayer != null ) {
			rootLayout.removeView(viewGroupPlayer);
		}
	}
	
}
