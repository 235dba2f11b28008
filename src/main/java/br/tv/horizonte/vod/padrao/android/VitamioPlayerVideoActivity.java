package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Playback;
import br.tv.horizonte.vod.padrao.android.vo.PlaybackCheck;
import br.tv.horizonte.vod.padrao.android.vo.Progress;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.net.UnknownHostException;
import java.util.Locale;

public class VitamioPlayerVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
	
	/**
	 * Stays null when onCreate's connection or Vitamio library check fails, which is why onDestroy
	 * only touches it behind criouProgressControl.
	 */
	private VideoView videoView; 
	private MediaController mediaController;
	/**
	 * Read from the "midia" intent extra. It stays null when onCreate's checks fail, and onResume
	 * then skips the whole chain.
	 */
	private Midia midia;
	/**
	 * Long.MIN_VALUE until verificarUsuarioAutenticado copies the logged-in id. For anonymous
	 * viewers sent through bypassVerificacoes it keeps that value and is passed to the tasks as
	 * is.
	 */
	private long vodUser = Long.MIN_VALUE;
	
	DadosUsuario dadosUsuario = null;
	
	/**
	 * Set only by StartPlaybackInnerTask on an accepted start. verificarMidia reads the HLS URL
	 * from it, and buscarProgresso reads its saved progress.
	 */
	private Playback playback = null;

	/**
	 * Each task field below doubles as an in-flight marker. The matching launcher does nothing
	 * while it is non-null. Only checkPlaybackInnerTask is cleared after it finishes;
	 * startPlaybackInnerTask is cleared only after a correct parental PIN.
	 */
	private StartPlaybackInnerTask startPlaybackInnerTask = null;
	private BuscaDadosUsuarioInnerTask buscaDadosUsuarioInnerTask = null;
	private ProgressoInnerTask progressoInnerTask = null;
	private CheckPlaybackInnerTask checkPlaybackInnerTask = null;
	private BuscaDispositivoAutenticadoInnerTask buscaDispositivoAutenticadoInnerTask = null;
	
    /**
     * Seek target in milliseconds, set by verificarProgresso before onPrepared seeks. Later it is
     * refreshed by the polling Runnable from the live position.
     */
    private long currentPosition = 0;
    
    /**
     * Counts 100 ms ticks of progressControl. It is reset to zero each time a playback check
     * fires.
     */
    private int progressCounterControl = 0;
    /**
     * Taken from a boolean resource. When false, the progress fetch and seek steps are skipped,
     * and the periodic check sends no progress value.
     */
    private Boolean temProgresso = false;
	private FrameLayout placeholder;
	private LinearLayout fade;
	private LinearLayout carregando;
	private TextView textoCarregando;
	
	/**
	 * Step flags read by verificaStatus. A false flag means that step still has to run, and the
	 * first false one in its order wins.
	 */
	private Boolean verificouUsuarioAutenticado = false;
	private Boolean verificouDispositivoAutenticado = false;
	private Boolean verificouInicioPlayback = false;
	private Boolean verificouMidia = false;
	/**
	 * Starts true so the PIN dialog is skipped. Only a "controle_parental" reason from
	 * StartPlaybackInnerTask turns it false.
	 */
	private Boolean verificouControleParental = true;
	private Boolean buscouProgresso = false;
	/**
	 * Starts true so the seek step waits for the player. onPrepared sets it false once the
	 * duration is known, and verificarProgresso or a CheckPlaybackInnerTask result sets it back to
	 * true.
	 */
	private Boolean verificouProgresso = true;
	private Boolean verificouPreferenciasUsuario = false;
	
	/**
	 * True once progressControl has been posted, so onDestroy removes callbacks only when there
	 * are some to remove.
	 */
	private Boolean criouProgressControl = false;
    /**
     * Self-re-posting poll loop started in onPrepared. With 100 ms ticks, a configured value of
     * 300 fires a check every 300 ticks, about every 30 seconds.
     */
    private Runnable progressControl = new Runnable() {
        @Override
        public void run() {
            progressCounterControl++;
            
            // Fires only when the counter equals the configured tick count and that count is
            // divisible by 10.
            if (progressCounterControl % 10 == 0 && progressCounterControl == getResources().getInteger(R.integer.player_timer_check_playback)) {
            	progressCounterControl = 0;
            	if (temProgresso) {
            		currentPosition = videoView.getCurrentPosition();
		            // Percentage rounded up. For example, 45,300 ms of a 600,000 ms video gives
		            // 7.55, which becomes 8. The value is sent only when it differs from the
		            // stored progress, so an unchanged percentage costs no request.
		            double newProgress = Math.ceil((currentPosition * 100.0) / videoView.getDuration());
		            if (newProgress != midia.getProgress().getResultado()) {
		                checkPlayback(newProgress);
		            }
            	}
            	else {
            		// Without progress tracking the check still runs, passing Double.MIN_VALUE to
            		// mean no progress value. This keeps authorization being re-confirmed during
            		// playback.
            		checkPlayback();
            	}
            }
            
            // Re-posts itself on the view's handler. The loop ends only through removeCallbacks in
            // onDestroy.
            videoView.postDelayed(progressControl, 100);
        }
    };
    
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);

    	// Sets the window to full screen. The layout is always set below, even when the checks
    	// that follow fail.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	//Desativa o toque do menu lateral
    	getSlidingMenu().setTouchModeAbove(2);
    	
    	setContentView(R.layout.vitamio_player_video);
    	
    	// The view lookups and listener wiring happen only when there is a connection and the
    	// Vitamio libraries are present. Otherwise midia stays null and onResume starts nothing.
    	if (HttpCommon.checkConnection(this) && LibsChecker.checkVitamioLibs(this) ) {
    		videoView = (VideoView) findViewById(R.id.videoView1);
    		fade = (LinearLayout) findViewById(R.id.linearLayoutFade);
    		placeholder = (FrameLayout) findViewById(R.id.placeholder);
    		carregando = (LinearLayout) findViewById(R.id.linearLayoutPlayerProgressBar);
    		textoCarregando = (TextView)carregando.findViewById(R.id.textViewLoading);
    		textoCarregando.setVisibility(View.VISIBLE);
    		
    		temProgresso = getResources().getBoolean(R.bool.exibe_progress_bar);
			if (getIntent().hasExtra("midia")) {
		    	midia = (Midia)getIntent().getSerializableExtra("midia");
		    	
		    	mediaController = new MediaController(this);
		    	videoView.setMediaController(mediaController);
		    	videoView.setOnCompletionListener(this);
		    	videoView.setOnPreparedListener(this);
		    	videoView.setOnInfoListener(this);

		    	// The article "o" or "a" is picked from the grammatical gender of the media type,
		    	// and the type name is lower-cased for the sentence.
		    	alteraTextoCarregando("Por favor, aguarde. Carregando " + (ApiCommon.isMasculino(midia.getNatureza()) ? "o " : "a ") + ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) + ".");
			}
			else {
				// Without a media extra the activity closes straight away.
				AppCommon.showToast(this, R.drawable.btn_alert, "Vídeo não disponível");
				finish();
			}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The chain restarts on every resume. Steps whose flags are already set are skipped, and
    	// pending tasks are not launched again.
    	if (midia != null && HttpCommon.checkConnection(this)) {
        	verificaStatus();
    	}
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (criouProgressControl) {
    		videoView.removeCallbacks(progressControl);
    	}
    }
    
    /**
     * Verifica status
     */
    public void verificaStatus() {
    	//Usuario autenticado
    	if (!verificouUsuarioAutenticado) {
    		// Dispatcher for the check chain. Each branch starts exactly one pending step; that
    		// step later calls back here, moving the chain forward. When every flag is satisfied,
    		// only the loading text changes, because actual playback begins in onPrepared.
    		verificarUsuarioAutenticado();
    	}
    	//Dispositivo autenticado
    	else if (!verificouDispositivoAutenticado) {
    		verificarDispositivoAutenticado();
    	}
    	//Inicio de playback
    	else if (!verificouInicioPlayback) {
    		verificarInicioPlayback();
    	}
    	//Controle Parental
    	else if (!verificouControleParental) {
    		verificarControleParental();
    	}
    	//Progresso
    	else if (temProgresso && !buscouProgresso) {
    		buscarProgresso();
    	}
    	else if (temProgresso && !verificouProgresso) {
    		verificarProgresso();
    	}
    	//Preferencias
    	else if (!verificouPreferenciasUsuario) {
    		verificarPreferenciasUsuario();
    	}
    	//Midia
    	else if (!verificouMidia) {
    		verificarMidia();
    	}
    	else {
	    	// Reached once the media URI has been set. The player's onPrepared takes over from
	    	// here.
	    	alteraTextoCarregando("Iniciando " + (ApiCommon.isMasculino(midia.getNatureza()) ? "o " : "a ") + ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) + ".");
    	}
    }
    
    public void bypassVerificacoes() {
    	// Used for anonymous viewers of open media. It marks the user, device, parental, progress
    	// and preference steps as done and turns progress tracking off, so only the playback-start
    	// request and the media URI step remain.
    	verificouUsuarioAutenticado = true;
    	verificouDispositivoAutenticado = true;
    	verificouControleParental = true;
    	temProgresso = false;         	
    	buscouProgresso = true;
    	verificouProgresso = true;
    	verificouPreferenciasUsuario = true;
    	verificaStatus();
    }
    
    /**
     * Verifica se usuario esta autenticado
     */
    public void verificarUsuarioAutenticado() {

    	//Verifica Status de Autenticacao
    	if (!AppCommon.getVodApplication(this).getUsuario().getSuccess()) {
    		// Anonymous access is allowed only for media that is not closed. Closed media asks the
    		// viewer to log in and ends the activity.
    		if (!midia.isFechado()) {
    			bypassVerificacoes();
    		}
    		else {
	    		AppCommon.showToast(this, R.drawable.btn_alert, "Faça o login para assistir o vídeo");
	    		finish();
    		}
    	}
    	else {
    		vodUser = AppCommon.getVodApplication(this).getUsuario().getVodUser();
    		// The chain continues from BuscaDadosUsuarioInnerTask's result, not from here.
    		buscaDadosUsuario();
    	}
    }
    
    /**
     * Verifica se precisa configurar preferencias do usuario
     */
    public void verificarPreferenciasUsuario() {
    	// No preference check is performed; the step only marks itself done.
    	verificouPreferenciasUsuario = true;
    	verificaStatus();
    }
    
    /**
     * Verifica se a midia esta disponivel
     */
    public void verificarMidia() {

    	// Without a non-empty HLS original URL the step returns with its flag unset. Nothing then
    	// calls verificaStatus again, so the loading screen stays up.
    	if (playback == null || playback.getVideos() == null || playback.getVideos().getHls() == null || playback.getVideos().getHls().getOriginal() == null || "".equals(playback.getVideos().getHls().getOriginal())) {
    		return;
    	}

		videoView.setVideoURI(Uri.parse(playback.getVideos().getHls().getOriginal()));
		videoView.setVideoName(midia.getTitulo());
    
    	// The flag is set after the URI so the next verificaStatus reaches the final branch.
    	// Preparation continues asynchronously into onPrepared.
    	verificouMidia = true;
    	verificaStatus();
    }
    
    /**
     * Verifica o controle parental
     */
    public void verificarControleParental() {
    	
    	LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Numeric, masked PIN field inside a custom layout, attached to the dialog below.
		final LinearLayout linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.edit_text_pin, null);
		final EditText editText = (EditText)linearLayout.findViewById(R.id.editTextControleParental);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
    	AlertDialog.Builder controleParentalDialogBuilder = new AlertDialog.Builder(this);
    	controleParentalDialogBuilder.setTitle("Controle Parental");
    	controleParentalDialogBuilder.setMessage("O controle parental está ativo. Digite a sua senha para liberar o conteúdo.");
		controleParentalDialogBuilder.setPositiveButton("Liberar", new DialogInterface.OnClickListener() {	        	
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) {   
        		// The PIN check runs in CheckControleParentalInnerTask, which restarts the
        		// playback-start step on success.
        		new CheckControleParentalInnerTask(VitamioPlayerVideoActivity.this, vodUser, editText.getText().toString()).execute();
        	}
        });
		controleParentalDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {	        	
        	@Override
        	public void onClick(DialogInterface dialog, int whichButton) {   
        		finish();
        	}
        });
    	AlertDialog controleParentalDialog = controleParentalDialogBuilder.create();
    	controleParentalDialog.setView(linearLayout);
		// Showing a dialog after the activity has begun finishing would fail, so the show is
		// skipped in that case.
		if (! isFinishing()) {
			controleParentalDialog.show();
		}
    }
    
    /**
     * Busca progresso
     */
    public void buscarProgresso() {

    	// Progress comes from the first available source: progress the media already carries, then
    	// the playback response's value (Double.MIN_VALUE means none), and only then a server
    	// request through ProgressoInnerTask.
    	if (midia.getProgress() != null && midia.getProgress().getSucesso()) {
	    	buscouProgresso = true;
	    	verificaStatus();
    	}
    	else if (playback.getProgresso() != Double.MIN_VALUE) {
    		// Wraps the playback's value as a successful Progress so later steps can read
    		// midia.getProgress() in the same way whatever the source.
    		Progress progress = new Progress();
    		progress.setSucesso(true);
    		progress.setResultado(playback.getProgresso());
    		
    		midia.setProgress(progress);
	    	buscouProgresso = true;
	    	verificaStatus();
    	}
    	else
    	{
        	buscaProgresso();
    	}    	
    }
    
    /**
     * Verifica progresso
     */
    public void verificarProgresso() {
    	
    	// Runs from onPrepared, when the duration is known. For example, a stored result of 40 on
    	// a 600,000 ms video gives a seek to 240,000 ms. The call happens synchronously, before
    	// onPrepared calls seekTo.
    	if (midia.getProgress().getResultado() != 100.0) {
	    	currentPosition = (int)((videoView.getDuration()) * (midia.getProgress().getResultado() / 100.0));
	    	verificouProgresso = true;
	    	verificaStatus();
    	}
    	else {
    		// A fully watched item is reset on the server to 0 instead of seeking to the end.
    		// currentPosition is left unchanged, and CheckPlaybackInnerTask sets
    		// verificouProgresso once it replies.
    		checkPlayback(0.0);
    	}
    }
    
    /**
     * Verifica o inicio do playback
     */
    public void verificarInicioPlayback() {
    
    	// Guarded so repeated verificaStatus calls don't send duplicate start requests.
    	// CheckControleParentalInnerTask nulls the field to allow a second start after a correct
    	// PIN.
    	if (startPlaybackInnerTask == null) {
			startPlaybackInnerTask = new StartPlaybackInnerTask(VitamioPlayerVideoActivity.this, midia, vodUser);
			startPlaybackInnerTask.execute();
    	}
    }
    
    private void alteraTextoCarregando(String texto) {
    	textoCarregando.setText(texto);
    }
    
    /*
     * Alguns listeners
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    	Log.d("PlayerVideoActivity", "onCompletion called");

		// Reports 100% only when playback really reached the end, not when it stopped early. The
		// request is fired and the activity closes without waiting for its result.
		if (temProgresso && mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
    		checkPlayback(100.0);
		}
    	finish();
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
    	Log.d("PlayerVideoActivity", "onPrepared called");
    	
    	// Hides the progress overlay now that the stream is ready.
    	carregando.setVisibility(View.GONE);

		if (temProgresso) {
			//Verifica progresso
    		verificouProgresso = false;
	    	// Clearing the flag makes verificaStatus run verificarProgresso, which fills
	    	// currentPosition synchronously so the seekTo below uses it.
	    	verificaStatus();

    		mp.seekTo(currentPosition);
		}
		
		placeholder.setVisibility(View.GONE);
		videoView.start();
    	// Starts the 100 ms polling loop. The flag tells onDestroy that callbacks are pending.
    	videoView.postDelayed(progressControl, 100); 
    	criouProgressControl = true;
    	
    	alteraTextoCarregando("Por favor, aguarde. Carregando " + (ApiCommon.isMasculino(midia.getNatureza()) ? "o " : "a ") + ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) + ".");
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("onInfo", "what: " + what + " - extra: " + extra);
        
        if (mp != null) {
	        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
	        	// Pauses during buffering and shows the fade and progress overlays. Buffering end
	        	// restarts playback only if it isn't already playing.
	        	mp.pause();
	        	
	        	fade.setVisibility(View.VISIBLE);
	        	carregando.setVisibility(View.VISIBLE);
	        }
	        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
	        	if (!mp.isPlaying()) {
	        		mp.start();
	        		
		        	fade.setVisibility(View.GONE);
		        	carregando.setVisibility(View.GONE);
	        	}
	        }
	        
	        // Any info event seen while playing hides the overlays, covering cases where a
	        // buffering-end event is not delivered.
	        if (mp.isPlaying()) {
	        	fade.setVisibility(View.GONE);
	        	carregando.setVisibility(View.GONE);
	        }
        }
      
        // Returning true reports every info event as handled.
        return true;
    }
    
    public void buscaDadosUsuario() {
    	if (buscaDadosUsuarioInnerTask == null) {
    		// Guarded so the profile request is sent at most once per activity.
    		buscaDadosUsuarioInnerTask = new BuscaDadosUsuarioInnerTask(this, vodUser);
    		buscaDadosUsuarioInnerTask.execute();
    	}
    }
    
    private class BuscaDadosUsuarioInnerTask extends AsyncTask<Void, Void, DadosUsuario> {
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;
		
		public BuscaDadosUsuarioInnerTask(BaseActivity activity, long vodUser) {
			super();
			this.activity = activity;
			this.vodUser = vodUser;
		}
		
		@Override
		protected DadosUsuario doInBackground(Void... params) {
			// Stays null when the host is unknown, and onPostExecute treats that as a failure.
			DadosUsuario retorno = null;
			
			try {
				retorno = ApiClient.getNewProfileData(activity, vodUser);
				
			} catch (UnknownHostException uhe) {
				if (!activity.isFinishing()) {
					AppCommon.showConectionDialog(activity);
        		}
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(DadosUsuario retorno) {		
        	// A null reply fails. A reply with an explicit false success and a non-empty error
        	// also fails. Other replies, including ones with a null success, are accepted.
        	if ( retorno == null || (retorno.getSucesso() != null && retorno.getSucesso() == false && retorno.getErro() != null && !"".equals(retorno.getErro()) ) ) {
        		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu usuário. Por favor, tente novamente em alguns instantes.");
        		finish();
        		super.onPostExecute(retorno);
        		return;
        	}
        	
			try {					
				// Stores the profile both application-wide and in this activity before marking the
				// user step done.
				AppCommon.getVodApplication(VitamioPlayerVideoActivity.this).setDadosUsuario(retorno);
				
				dadosUsuario = retorno;
	    		//Verificacao
	    		verificouUsuarioAutenticado = true;
	    		// Any exception while storing or continuing the chain is only printed, so the
	    		// chain stops without a message.
	    		verificaStatus();
	    	} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPostExecute(retorno);
		}
    }
    
    
    /**
     * Verifica se o dispositivo esta autenticado
     */
    public void verificarDispositivoAutenticado() {
    	
    	if (buscaDispositivoAutenticadoInnerTask == null) {
    		// The device check result decides whether the chain continues, offers to register this
    		// device, or closes the player.
    		buscaDispositivoAutenticadoInnerTask = new BuscaDispositivoAutenticadoInnerTask(this, vodUser);
    		buscaDispositivoAutenticadoInnerTask.execute();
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
		protected Dispositivo doInBackground(Void... params) {
			Dispositivo retorno = null;
			
			try {
				// The device is identified by the user id plus this install's UUID from AppCommon.
				retorno = ApiClient.getDispositivo(activity, vodUser, AppCommon.getUuid(activity));
				
			} catch (UnknownHostException uhe) {
				AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(Dispositivo retorno) {		
        	if (retorno != null) {
            	// The device counts as authorized unless the reply has sucesso false and a
            	// non-empty error. A null reply or any other error text closes the player.
            	if (retorno.getSucesso() == null || retorno.getSucesso() == true || retorno.getErro() == null || "".equals(retorno.getErro())) {
            		//Verificacao
            		verificouDispositivoAutenticado = true;
		    		verificaStatus();
            	}
            	else if (retorno.getErro().contains("does not exist")) {
	            	AlertDialog.Builder dispositivoDialogBuilder = new AlertDialog.Builder(VitamioPlayerVideoActivity.this);
	    			dispositivoDialogBuilder.setMessage(getResources().getString(R.string.dispositivos_incluir_titulo));
	    			dispositivoDialogBuilder.setPositiveButton("Incluir agora", new DialogInterface.OnClickListener() {	        	
	    	        	@Override
	    	        	public void onClick(DialogInterface dialog, int whichButton) {
	    	        		//Cadastra
	    	        		new CadastraDispositivoInnerTask(activity, vodUser).execute();
	    	        	}
	    	        });
	    			dispositivoDialogBuilder.setNegativeButton("Incluir depois", new DialogInterface.OnClickListener() {	        	
	    	        	@Override
	    	        	public void onClick(DialogInterface dialog, int whichButton) {    
	    	        		//Finaliza Activity
	    	        		finish();
	    	        	}
	    	        });
	    			AlertDialog dispositivoDialog = dispositivoDialogBuilder.create();
	    			if (! isFinishing()) {
	    				dispositivoDialog.show();
	    			}
            	}
            	else {
            		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
            		finish();
            	}
        	}
        	else {
        		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
        		finish();
        	}
			
			super.onPostExecute(retorno);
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
		protected ApiSuccessCheck doInBackground(Void... params) {
			ApiSuccessCheck retorno = null;
			
			try {
				// Registers the device under a readable name built from the manufacturer and
				// model, together with the same UUID used by the lookup.
				retorno = ApiClient.setDispositivo(activity, vodUser, (Build.MANUFACTURER + " " + Build.MODEL), AppCommon.getUuid(activity));
				
			} catch (UnknownHostException uhe) {
        		if (!activity.isFinishing()) {
        			AppCommon.showConectionDialog(activity);
        		}
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(ApiSuccessCheck retorno) {		
        	// A null reply, from an unknown host or a failed call, does nothing here, so the chain
        	// simply stops.
        	if (retorno != null) {
            	if (retorno.getSucesso()) {
            		//Verificacao
            		verificouDispositivoAutenticado = true;
		    		verificaStatus();
            	}
        		//Quantidade Maxima Atingida
            	else if (retorno.getMotivo().contains("quantidade_maxima")) {
            		AppCommon.performOnBackgroundThread(new Runnable() {	
    					@Override
    					public void run() {
    						runOnUiThread(new Runnable() {	
    							@Override
    							public void run() {
    								AlertDialog alertDialog = new AlertDialog.Builder(activity).create(); 
									alertDialog.setMessage(getResources().getString(R.string.dispositivos_incluir_erro_quantidade_maxima));
				    				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    					public void onClick(DialogInterface dialog, int which) {
				    	        			//Finaliza Activity
				    	        			activity.finish();
				    					}
				    				});
									if (! isFinishing()) {
										alertDialog.show();
									}
    							}
    						});
    					}
    				});
            	}
        		else {
        			// Any other refusal shows a toast but leaves the activity open, with the
        			// device step still pending.
        			AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, VitamioPlayerVideoActivity.this.getResources().getString(R.string.dispositivos_incluir_erro_geral));
        		}
        		
        	}
			
			super.onPostExecute(retorno);
		}
    }

	private class CheckControleParentalInnerTask extends AsyncTask<Void, Void, ApiSuccessCheck> {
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
		protected ApiSuccessCheck doInBackground(Void... params) {
			ApiSuccessCheck retorno = null;
			
			try {
				// The PIN is checked on the server against the current user id.
				retorno = ApiClient.checkControleParental(activity, vodUser, pin);
				
			} catch (UnknownHostException uhe) {
        		if (!activity.isFinishing()) {
        			AppCommon.showConectionDialog(activity);
        		}
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(ApiSuccessCheck result) {		
        	if (result != null && result.getSucesso()) {
        		// After a correct PIN, the playback-start step is reset and its task field is
        		// cleared. The next verificaStatus then sends a new start request instead of
        		// reusing the refused one.
        		verificouInicioPlayback = false;
        		verificouControleParental = true;
        		startPlaybackInnerTask = null;
        		verificaStatus();
        	}
        	else {
        		AlertDialog.Builder controleParentalErroDialogBuilder = new AlertDialog.Builder(VitamioPlayerVideoActivity.this);
        		controleParentalErroDialogBuilder.setTitle("Senha inválida");
        		controleParentalErroDialogBuilder.setMessage("A senha do controle parental está incorreta.");
        		controleParentalErroDialogBuilder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {	        	
		        	@Override
		        	public void onClick(DialogInterface dialog, int whichButton) {    
		        		// Retrying calls verificaStatus, which shows the PIN dialog again because
		        		// verificouControleParental is still false.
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
        		if (! isFinishing()) {
        			controleParentalErroDialog.show();
        		}
        	}
			
			super.onPostExecute(result);
		}
    }
    
	private class ProgressoInnerTask extends AsyncTask<Void, Void, Progress> {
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
		protected Progress doInBackground(Void... params) {
			Progress retorno = null;
			
			try {
				// The media id is sent as a string.
				retorno = ApiClient.buscaProgresso(activity, midia.getId() + "", vodUser);
				
			} catch (UnknownHostException uhe) {
        		if (!activity.isFinishing()) {
        			AppCommon.showConectionDialog(activity);
        		}
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(Progress retorno) {		
        	// A missing or failed progress reply is replaced by a successful 0.0, so playback
        	// starts from the beginning instead of blocking the chain.
        	if (retorno == null || !retorno.getSucesso()) {
        		if (retorno == null) {
        			retorno = new Progress();
        		}
        		retorno.setSucesso(true);
        		retorno.setResultado(0.0);
        	}
        	// This writes to the same Midia the activity holds, because it was passed in by
        	// reference when the task was created.
        	midia.setProgress(retorno);
        	buscouProgresso = true;
    		
        	verificaStatus();
			
			super.onPostExecute(retorno);
		}
    }
    
    public void buscaProgresso() {
    	if (progressoInnerTask == null) {
    		progressoInnerTask = new ProgressoInnerTask(this, midia, vodUser);
    		progressoInnerTask.execute();
    	}
    }
    
  	private class CheckPlaybackInnerTask extends AsyncTask<Void, Void, PlaybackCheck> {
		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;
		private double newProgress = 0.0;
		
		public CheckPlaybackInnerTask(BaseActivity activity, Midia midia, long vodUser, double newProgress) {
			super();
			this.activity = activity;
			this.midia = midia;
			this.vodUser = vodUser;
			this.newProgress = newProgress;
		}

		@Override
		protected PlaybackCheck doInBackground(Void... params) {
			PlaybackCheck retorno = null;
			
			try {
				// newProgress may be Double.MIN_VALUE, meaning only authorization is being
				// re-checked.
				retorno = ApiClient.checkPlayback(activity, midia.getId()+ "", vodUser, newProgress, Long.MIN_VALUE);
				
			} catch (UnknownHostException uhe) {
        		if (!activity.isFinishing()) {
        			AppCommon.showConectionDialog(activity);
        		}
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(PlaybackCheck retorno) {		
			// A missing reply ends the player. So does a refusal, unless its reason mentions
			// "dispositivo" or "duplo_acesso".
			if (retorno == null || (!retorno.getAutorizado() && !(retorno.getMotivo() != null && retorno.getMotivo().contains("dispositivo")) && !(retorno.getMotivo() != null && retorno.getMotivo().contains("duplo_acesso")) )) {
        		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
        		finish();
        	}
        	else if (retorno.getAutorizado() && newProgress != Double.MIN_VALUE) {
    			midia.getProgress().setResultado(newProgress);
    		}
    		else if (retorno.getMotivo() != null && retorno.getMotivo().contains("duplo_acesso") ) {
    			AppCommon.performOnBackgroundThread(new Runnable() {	
					@Override
					public void run() {					
            			try {
    						runOnUiThread(new Runnable() {	
    		    				public void run()
    		    				{
    		    					try {
	    		    					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	    		    					alertDialog.setTitle("Acesso Simultâneo");
	    		    					alertDialog.setMessage("Este login já está em uso. Não é permitido o acesso simultâneo em mais de um navegador e/ou dispositivo. Por favor, tente novamente mais tarde.");
	    		    					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    		    						public void onClick(DialogInterface dialog, int which) {
	    		    						    activity.finish();
	    		    							return;
	    		    						}
	    		    					});
	    		    					alertDialog.show();
    		    	    				}
    		    	    		    catch(NullPointerException e){
    		    	    		       e.printStackTrace();
    		    	    		    }
    		    	    		}    		    				
    		    			});
    					}
	        			catch(NullPointerException e){
	    				  e.printStackTrace();
	        			}
					}
				});
    		}
        	else if (retorno.getMotivo() != null && retorno.getMotivo().contains("usuario")) {
        		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
        	}
        	
        	// Unblocks the seek step when this check was the 100% reset from verificarProgresso.
        	if (!verificouProgresso) {
        		verificouProgresso = true;
        		verificaStatus();
        	}

        	// Clearing the field lets the next periodic or completion check start. Until now,
        	// checkPlayback calls were ignored.
        	checkPlaybackInnerTask = null;

        	super.onPostExecute(retorno);
		}
    }

	
	public void checkPlayback() {
		// Double.MIN_VALUE marks "no progress to report".
		checkPlayback(Double.MIN_VALUE);
	}
	
	public void checkPlayback(double newProgress) {
		// Calls made while a check is still pending are dropped, not queued, so a progress value
		// may be skipped and re-sent on a later tick.
		if (checkPlaybackInnerTask == null) {
			checkPlaybackInnerTask = new CheckPlaybackInnerTask(VitamioPlayerVideoActivity.this, midia, vodUser, newProgress);
			checkPlaybackInnerTask.execute();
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
		protected Playback doInBackground(Void... params) {
			Playback retorno = null;
			
			try {
				// Asks the server to start playback of this media for the user. The reply carries
				// the stream URLs, saved progress, or a refusal reason.
				retorno = ApiClient.startPlayback(activity, midia.getId() + "", vodUser, Long.MIN_VALUE);
				
			} catch (UnknownHostException uhe) {
        		if (!activity.isFinishing()) {
        			AppCommon.showConectionDialog(activity);
        		}
			}
			
			return retorno;
		}
		
		@Override
		protected void onPostExecute(Playback retorno) {		
			if (retorno != null) {
				// A non-empty reason means the start was refused. An empty or null reason with a
				// non-null reply counts as accepted.
				if (retorno.getMotivo() != null && !"".equals(retorno.getMotivo())) {
					// A simultaneous-login refusal shows a dialog that closes the activity on OK.
					// It returns early without storing the playback.
					if ("duplo_acesso".equals(retorno.getMotivo())) {
						//Exibe dialogo informando que não é permitido o duplo acesso
		    			AppCommon.performOnBackgroundThread(new Runnable() {	
							@Override
							public void run() {	
                    			try {
                    				activity.runOnUiThread(new Runnable() {	
    		    	    				public void run()
    		    	    				{
    		    	    					try {
	    		    	    					AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	    		    	    					alertDialog.setTitle("Acesso Simultâneo");
	    		    	    					alertDialog.setMessage("Este login já está em uso. Não é permitido o acesso simultâneo em mais de um navegador e/ou dispositivo. Por favor, tente novamente mais tarde.");
	    		    	    					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    		    	    						public void onClick(DialogInterface dialog, int which) {
	    		    	    						    activity.finish();
	    		    	    							return;
	    		    	    						}
	    		    	    					});
	    		    	    					if (! activity.isFinishing()) {
	    		    	    						alertDialog.show();
	    		    	    					}
	    		    	    				} 
	    		    	    		    catch(NullPointerException e){
	    		    	    		       e.printStackTrace();
	    		    	    		    }
    		    	    	    	}
    		    	    		});
	                    		} 
            				catch(NullPointerException e){
            				  e.printStackTrace();
                    		}
							}
						});
						super.onPostExecute(retorno);
						return;
					}
					else if ("controle_parental".equals(retorno.getMotivo())) {
						// Parental control: the start step is marked done so the chain moves to
						// the PIN dialog. The PIN task later resets the start flag to request
						// playback again.
						verificouInicioPlayback = true;
						verificouControleParental = false;
	            		verificaStatus();
						super.onPostExecute(retorno);
						return;
					}
	        		else {
	            		//Solicitacao de dados incoerente
	            		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, 
	            				"Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
	            		// Any other reason closes the player with a toast.
	            		finish();
	            		super.onPostExecute(retorno);
	            		return;
	        		}
				}
    		}
        	else {
        		AppCommon.showToast(VitamioPlayerVideoActivity.this, R.drawable.btn_alert, 
        				"Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
        		// A null reply, from an unknown host or a failed call, also closes the player.
        		finish();
        		super.onPostExecute(retorno);
        		return;
        	}
			
			// Only an accepted start reaches this point. The stored playback feeds buscarProgresso
			// and verificarMidia later in the chain.
			playback = retorno;
			
			verificouInicioPlayback = true;
    		verificaStatus();
			super.onPostExecute(retorno);
		}
    }

}
