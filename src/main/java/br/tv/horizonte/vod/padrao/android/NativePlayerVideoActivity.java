/*
 * Runs a VOD item in a full-screen VideoView only after a chain of server checks: user data,
 * device registration, playback start, an optional parental PIN, saved progress and finally the
 * stream URL. verificaStatus is the single driver: it finds the first check whose flag is still
 * false and starts it, and each check (often an AsyncTask finishing on the UI thread) sets its
 * flag and calls verificaStatus again. Once the URI is set, onPrepared seeks to the saved position
 * and starts the video. A Runnable then polls every 100 ms and periodically reports progress
 * through CheckPlaybackInnerTask. Any failed check shows a toast or dialog and usually finishes
 * the activity.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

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

import java.net.UnknownHostException;
import java.util.Locale;

public class NativePlayerVideoActivity extends BaseActivity implements OnCompletionListener, OnPreparedListener{
	
	private VideoView videoView;
	private Midia midia;
	private LinearLayout carregando;
	private TextView textoCarregando;
	/**
	 * Holds the logged-in user's id once verificarUsuarioAutenticado reads it. It stays
	 * Long.MIN_VALUE when an open item is watched without login through bypassVerificacoes.
	 */
	private long vodUser = Long.MIN_VALUE;
	

	DadosUsuario dadosUsuario = null;
	private Playback playback = null;
	private MediaController mediaController;
	private FrameLayout placeholder; 

	/**
	 * Each task field doubles as a guard: a method only starts its task while the field is null,
	 * so repeated verificaStatus calls (for example from onResume) never send a second request.
	 * Only startPlaybackInnerTask and checkPlaybackInnerTask are ever cleared.
	 */
	private StartPlaybackInnerTask startPlaybackInnerTask = null;
	private BuscaDadosUsuarioInnerTask buscaDadosUsuarioInnerTask = null;
	private ProgressoInnerTask progressoInnerTask = null;
	private CheckPlaybackInnerTask checkPlaybackInnerTask = null;
	private BuscaDispositivoAutenticadoInnerTask buscaDispositivoAutenticadoInnerTask = null;
	
	/**
	 * Playback position in milliseconds, used for the seek in onPrepared and refreshed by
	 * progressControl at each progress report.
	 */
	private int currentPosition = 0;
	/**
	 * Counts 100 ms ticks of progressControl and is reset to zero each time it reaches
	 * player_timer_check_playback.
	 */
	private int progressCounterControl = 0;
	
	/**
	 * Taken from the exibe_progress_bar resource in onCreate and forced to false by
	 * bypassVerificacoes. When false, the progress steps are skipped and checks are sent without a
	 * percentage.
	 */
	private Boolean temProgresso = false;
	private Boolean verificouUsuarioAutenticado = false;
	private Boolean verificouDispositivoAutenticado = false;
	private Boolean verificouInicioPlayback = false;
	private Boolean verificouMidia = false;
	/**
	 * Starts true so the PIN step is skipped. StartPlaybackInnerTask sets it to false only when
	 * the server answers "controle_parental".
	 */
	private Boolean verificouControleParental = true;
	private Boolean buscouProgresso = false;
	/**
	 * Starts true because the saved percentage can only become a position once the duration is
	 * known. onPrepared sets it to false so verificarProgresso runs at that point.
	 */
	private Boolean verificouProgresso = true;
	private Boolean verificouPreferenciasUsuario = false;
	
     public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window flags are set before setContentView so the layout is shown full screen from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getSlidingMenu().setTouchModeAbove(2); // desativando o menu durante o vídeo
        setContentView(R.layout.native_player_video);
        // Without a connection no view or midia is assigned. midia stays null, so onResume never
        // starts the check chain.
        if(HttpCommon.checkConnection(this)){
            videoView = (VideoView) findViewById(R.id.videoView1);
            placeholder = (FrameLayout) findViewById(R.id.placeholder);
            carregando = (LinearLayout) findViewById(R.id.linearLayoutPlayerProgressBar);
            textoCarregando = (TextView) carregando.findViewById(R.id.textViewLoading);
            textoCarregando.setVisibility(View.VISIBLE);
            temProgresso = getResources().getBoolean(R.bool.exibe_progress_bar);
            if(getIntent().hasExtra("midia")){
                midia = (Midia) getIntent().getSerializableExtra("midia");
                mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);
                videoView.setOnCompletionListener(this);
                videoView.setOnPreparedListener(this);
                // The article "o" or "a" and the lowercased media type come from the item's
                // natureza, so the loading text matches its grammatical gender.
                alteraTextoCarregando("Por favor, aguarde. Carregando " +(ApiCommon.isMasculino(midia.getNatureza())?"o ":"a ") + ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) + ".");    	
            }else{
                AppCommon.showToast(this, R.drawable.btn_alert, "Vídeo não disponível");
                finish();
            }
        }
    }
     
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume. The task guards make repeated calls cheap, but a pending PIN
		// step opens its dialog again.
		if(midia != null && HttpCommon.checkConnection(this)){
			verificaStatus();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(videoView != null){
			// Stops the 100 ms polling loop, which would otherwise keep reposting itself after the
			// activity is gone.
			videoView.removeCallbacks(progressControl);
		}
	}
     
    /**
     * The order of this chain is what the later steps rely on: the user id must exist before the
     * device and playback calls use it, the playback response decides whether the PIN step runs,
     * and the URI is set last. Each branch starts one step and returns. The final branch only
     * updates the text, because playback itself begins in onPrepared.
     */
    public void verificaStatus(){
    		    	if(!verificouUsuarioAutenticado){
    		    		verificarUsuarioAutenticado();
    		    	} else if(!verificouDispositivoAutenticado) {
    		    		verificarDispositivoAutenticado();			
    		    	} else if(!verificouInicioPlayback){
    		    		verificarInicioPlayback();
    		    	} else if(!verificouControleParental){
    		    		verificarControleParental();
    		    	} else if(temProgresso && !buscouProgresso){
    		    		buscarProgresso();
    		    	} else if(temProgresso && !verificouProgresso){
    		    		verificarProgresso();
    		    	} else if(!verificouPreferenciasUsuario){
    		    		verificarPreferenciasUsuario(); 
    		    	} else if(!verificouMidia){
    		    		verificarMidia();
    		    	} else {
    		    		alteraTextoCarregando("Iniciando " +(ApiCommon.isMasculino(midia.getNatureza())?"o ":"a ") + ApiCommon.getTipoMidia(midia.getNatureza()).toLowerCase(Locale.getDefault()) +".");
    		    	}
    		    }
    
    /**
     * Marks every user-specific check as done and turns progress tracking off, leaving only the
     * playback start and the media URI. verificouInicioPlayback and verificouMidia are
     * deliberately left false.
     */
    public void bypassVerificacoes(){
    	verificouUsuarioAutenticado = true;
    	verificouDispositivoAutenticado = true;
    	verificouControleParental = true;
    	temProgresso = false;
    	buscouProgresso = true;
    	verificouProgresso = true;
    	verificouPreferenciasUsuario = true;
    	verificaStatus();
    }
    
    public void verificarUsuarioAutenticado(){
    	// A user object whose success flag is false is treated as not logged in. Open items then
    	// play through the bypass, while closed items (isFechado) end the activity.
    	if(!AppCommon.getVodApplication(this).getUsuario().getSuccess()){
			if(!midia.isFechado()){
		    	bypassVerificacoes();
	    	}else{
	    		AppCommon.showToast(this, R.drawable.btn_alert, "Faça o login para assistir o vídeo");
				finish();
	    	}
		}else{
	    	vodUser = AppCommon.getVodApplication(this).getUsuario().getVodUser();
	    	buscaDadosUsuario();
		}
    }
    
    
	public void verificarMidia(){
		// Every link of the URL path is checked because any part of the playback response may be
		// missing. If one is null or empty, no flag changes and the chain does not advance.
		if( (playback !=null) 
				&& (playback.getVideos() !=null)  
				&& (playback.getVideos().getGlobovideosurl()!=null) 
				&& (playback.getVideos().getGlobovideosurl().getOriginal()!=null)
				&& (!"".equals(playback.getVideos().getGlobovideosurl().getOriginal())))
		{
			// Setting the URI starts preparation asynchronously, and onPrepared is called once it
			// is ready.
			videoView.setVideoURI(Uri.parse(playback.getVideos().getGlobovideosurl().getOriginal()));
			verificouMidia = true;
			verificaStatus();
		}
	}
	
	public void verificarControleParental(){
		LayoutInflater layoutInflater  = LayoutInflater.from(this);
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.edit_text_pin, null);
		final EditText editText = (EditText) linearLayout.findViewById(R.id.editTextControleParental);
		// Numeric input with a password transformation, so the PIN is typed on a number keypad and
		// masked.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		AlertDialog.Builder controleParentalDialogBuilder = new AlertDialog.Builder(this);
		controleParentalDialogBuilder.setTitle("Controle Parental");
		controleParentalDialogBuilder.setMessage("O controle parental está ativo. Digite a sua senha para liberar o conteúdo.");
		controleParentalDialogBuilder.setPositiveButton("Liberar", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The typed PIN is sent off the UI thread. The result comes back to
				// CheckControleParentalInnerTask, which either retries this dialog or restarts the
				// playback request.
				new CheckControleParentalInnerTask(NativePlayerVideoActivity.this, vodUser, editText.getText().toString()).execute();
			}});
		controleParentalDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();			
			}});
		AlertDialog controleParentalDialog = controleParentalDialogBuilder.create();
		controleParentalDialog.setView(linearLayout);
		controleParentalDialog.show();
	}
	
    public void buscarProgresso(){
    	// A progress object already on the midia that reports success is reused and no request is
    	// made. Otherwise one is fetched from the server.
    	if(midia.getProgress() == null || !midia.getProgress().getSucesso()){
			buscaProgresso();
		} else {
			buscouProgresso = true;
			verificaStatus();
		}
    }
    
	/**
	 * Has no check of its own. It only marks the step done and moves the chain on.
	 */
	public void verificarPreferenciasUsuario(){		
			verificouPreferenciasUsuario = true;
			verificaStatus();
	}
    
	
	private void alteraTextoCarregando(String texto){
		textoCarregando.setText(texto);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
       Log.d("NativePlayerVideoActivity", "onCompletion called");
       // A 100 percent report is sent only when the player is at or past the end, so an early
       // completion does not mark the item as fully watched.
       if(temProgresso && mp.getCurrentPosition()>=mp.getDuration()){
    	   checkPlayback(100.00);
       }
       finish();
	}
	   
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d("NativePlayerVideoActivity", "onPrepared called");
		// The loading overlay is hidden as soon as the media is ready.
		carregando.setVisibility(View.GONE);
		if(temProgresso){
			verificouProgresso = false;
			// verificaStatus runs synchronously here: with progress enabled it reaches
			// verificarProgresso, which sets currentPosition before the seekTo on the next line
			// uses it.
			verificaStatus();
			mediaplayer.seekTo(currentPosition);
		}
		placeholder.setVisibility(View.GONE);
		videoView.start();
		// Starts the 100 ms polling loop that progressControl keeps reposting.
		videoView.postDelayed(progressControl, 100);
	}
	
	// executado a cada 100 ms; a cada player_timer_check_playback ciclos verifica o playback
	private Runnable progressControl = new Runnable() {       
		@Override
		public void run() {
			progressCounterControl++;
			// The resource value is only compared on every tenth tick, so it has to be a multiple
			// of 10 for the reset and report to happen.
			if(progressCounterControl % 10 == 0){
				if(progressCounterControl == getResources().getInteger(R.integer.player_timer_check_playback)){
					progressCounterControl = 0;
		 			if(temProgresso){
		 				currentPosition = videoView.getCurrentPosition();
		 				// Converts the position to a whole percentage, rounded up. For example,
		 				// 123456 ms of 600000 ms gives 20.576, which becomes 21.
		 				double newProgress = Math.ceil(((currentPosition * 100.0) / videoView.getDuration()));
		 				// Only progress beyond what was last accepted is sent.
		 				// CheckPlaybackInnerTask stores the accepted value, so the same percentage
		 				// is not sent again on later ticks.
		 				if(newProgress > midia.getProgress().getResultado()){
		 					checkPlayback(newProgress);
		 				}
		 			} else {
		 				// Without progress tracking the server is still asked periodically whether
		 				// playback stays authorized, using the no-progress marker.
		 				checkPlayback();
		 			}
				}
			}
			// Reposts itself unconditionally; only onDestroy removes it.
			videoView.postDelayed(progressControl, 100);
		}
	};
	
	public void buscaDadosUsuario(){
		if(buscaDadosUsuarioInnerTask == null){
			buscaDadosUsuarioInnerTask = new BuscaDadosUsuarioInnerTask(this,vodUser);
			buscaDadosUsuarioInnerTask.execute();
		}
	}
	
	public void verificarDispositivoAutenticado(){
		if(buscaDispositivoAutenticadoInnerTask == null){
			buscaDispositivoAutenticadoInnerTask = new BuscaDispositivoAutenticadoInnerTask(this, vodUser);
			buscaDispositivoAutenticadoInnerTask.execute();	
		}
	}
	
	public void buscaProgresso(){
		if(progressoInnerTask == null){
			progressoInnerTask = new ProgressoInnerTask(this, midia ,vodUser);
			progressoInnerTask.execute();
		}
	}
	
	public void verificarProgresso(){
		if(midia.getProgress().getResultado() != 100){
			// Turns the saved percentage into a position as a fraction of the duration, which is
			// only known after onPrepared.
			currentPosition = (int)(videoView.getDuration() * (midia.getProgress().getResultado()/100));
			verificouProgresso = true;
			verificaStatus();
		} else {
			// A fully watched item has its progress reset to 0 on the server instead.
			// currentPosition keeps its current value (0 on first prepare), so playback starts
			// from the beginning, and the chain resumes once that check returns.
			checkPlayback(0.00);
		}
	}
	
	public void verificarInicioPlayback(){
		if(startPlaybackInnerTask == null){
			startPlaybackInnerTask = new StartPlaybackInnerTask(this, midia ,vodUser);
			startPlaybackInnerTask.execute();
		}
		
	}
	
	// Double.MIN_VALUE indica verificação sem atualização de progresso
	public void checkPlayback(){
		checkPlayback(Double.MIN_VALUE);
	}
	public void checkPlayback(double progresso){
		// Only one check runs at a time. A call made while one is in flight is dropped, and the
		// field is cleared when the task finishes.
		if(checkPlaybackInnerTask == null){
			checkPlaybackInnerTask = new CheckPlaybackInnerTask(this, midia, vodUser, progresso);
			checkPlaybackInnerTask.execute();
		}
	}
	
	/**
	 * Fetches the user's profile data. On success it stores the data in the application object and
	 * marks the user step done.
	 */
	private class BuscaDadosUsuarioInnerTask extends AsyncTask<Void, Void, DadosUsuario> {
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;
		public BuscaDadosUsuarioInnerTask(BaseActivity atividade, long vodUserTmp){
			activity = atividade;
			vodUser = vodUserTmp;
		}
		@Override
		protected DadosUsuario doInBackground(Void... params) {
			DadosUsuario dadosUsuario = null;
			try {
				dadosUsuario = ApiClient.getNewProfileData(activity,vodUser);
			} catch (UnknownHostException e) {
				AppCommon.showConectionDialog(activity);
			}
			return dadosUsuario;
		}
		@Override
		protected void onPostExecute(DadosUsuario dadosUsuarioTmp) {
			// Fails on a null result or an explicit failure with a non-empty error. A null success
			// flag, or a failure without an error text, is accepted.
			if (dadosUsuarioTmp == null 
					|| (dadosUsuarioTmp.getSucesso() != null 
							&& !dadosUsuarioTmp.getSucesso() 
							&& dadosUsuarioTmp.getErro() != null 
							&& !"".equals(dadosUsuarioTmp.getErro()))) {
				AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu usuário. Por favor, tente novamente em alguns instantes.");
				finish();
				super.onPostExecute(dadosUsuarioTmp);
				return;
			}
			try {
				AppCommon.getVodApplication(NativePlayerVideoActivity.this).setDadosUsuario(dadosUsuarioTmp);
				dadosUsuario = dadosUsuarioTmp;
				verificouUsuarioAutenticado = true;
				verificaStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(dadosUsuarioTmp);
			
		} 		
	}
	
	/**
	 * Asks whether this device's UUID is registered for the user. An unregistered device can be
	 * registered from a dialog.
	 */
	private class BuscaDispositivoAutenticadoInnerTask extends AsyncTask<Void, Void, Dispositivo> {
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;
		public BuscaDispositivoAutenticadoInnerTask(BaseActivity atividade, long vodUserTmp){
			activity = atividade;
			vodUser = vodUserTmp;
		}
		@Override
		protected Dispositivo doInBackground(Void... params) {
			Dispositivo dispositivo = null;
			try {
				dispositivo = ApiClient.getDispositivo(activity, vodUser, AppCommon.getUuid(activity));
			} catch (UnknownHostException e) {
				AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
			}
			return dispositivo;
		}
		@Override
		protected void onPostExecute(Dispositivo dispositivo) {
			if (dispositivo != null){
				// Any answer that is not a failure with a non-empty error counts as an
				// authenticated device, including a null success flag.
				if(dispositivo.getSucesso() == null || dispositivo.getSucesso() || dispositivo.getErro() == null || "".equals(dispositivo.getErro())){
					verificouDispositivoAutenticado = true;
					verificaStatus();
				}else{
					// Only the "does not exist" error offers registration. Any other error ends
					// the activity.
					if(dispositivo.getErro().contains("does not exist")){
						AlertDialog.Builder dispositivoDialogBuilder = new AlertDialog.Builder(NativePlayerVideoActivity.this);
						dispositivoDialogBuilder.setMessage(getResources().getString(R.string.dispositivos_incluir_titulo));
						dispositivoDialogBuilder.setPositiveButton("Incluir agora", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Registration runs in CadastraDispositivoInnerTask, which marks
								// the device step done and moves the chain on if it succeeds.
								new CadastraDispositivoInnerTask(activity, vodUser).execute();
							}});
						dispositivoDialogBuilder.setNegativeButton("Incluir depois", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();			
							}});
						AlertDialog dispositivoDialog = dispositivoDialogBuilder.create();
						dispositivoDialog.show();
					}else{
						AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
						finish();
					}
				}
			}else{
				AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível validar o seu dispositivo. Por favor, tente novamente em alguns instantes.");
				finish();
			}
			super.onPostExecute(dispositivo);
		} 		
	}
	
	/**
	 * Loads the saved viewing percentage for this item and stores it on the shared midia object,
	 * which progressControl and verificarProgresso read later.
	 */
	private class ProgressoInnerTask extends AsyncTask<Void, Void, Progress> {
		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;
		public ProgressoInnerTask(BaseActivity atividade, Midia midiaTmp, long vodUserTmp){
			activity = atividade;
			midia = midiaTmp;
			vodUser = vodUserTmp;
		}
		@Override
		protected Progress doInBackground(Void... params) {
			Progress progress = null;
			try {
				progress = ApiClient.buscaProgresso(activity, midia.getId()+"", vodUser);
			} catch (UnknownHostException e) {
				AppCommon.showConectionDialog(activity);
			}
			return progress;
		}
		@Override
		protected void onPostExecute(Progress progress) {
			// A missing or failed answer is replaced by a successful progress of 0, so the chain
			// never stops here and playback starts from the beginning.
			if(progress == null || !progress.getSucesso()){
				if(progress == null){
					progress = new Progress();
				}
				progress.setSucesso(true);
				progress.setResultado(0.0);
			}
			midia.setProgress(progress);
			buscouProgresso = true;
			verificaStatus();
			super.onPostExecute(progress);
		} 		
	}
	
	/**
	 * Asks the server to start playback. An empty or missing motivo means it was accepted and the
	 * response, which holds the stream URL, is kept for verificarMidia.
	 */
	private class StartPlaybackInnerTask extends AsyncTask<Void, Void, Playback> {
		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;
		public StartPlaybackInnerTask(BaseActivity atividade, Midia midiaTmp, long vodUserTmp){
			activity = atividade;
			midia = midiaTmp;
			vodUser = vodUserTmp;
		}
		@Override
		protected Playback doInBackground(Void... params) {
			Playback playback = null;
			try {
				playback = ApiClient.startPlayback(activity, midia.getId() + "", vodUser, Long.MIN_VALUE);
			} catch (UnknownHostException e) {
				AppCommon.showConectionDialog(activity);
			}
			return playback;
		}
		@Override
		protected void onPostExecute(Playback playback) {
			if(playback != null){
				if(playback.getMotivo() != null && !"".equals(playback.getMotivo())){
					if("duplo_acesso".equals(playback.getMotivo())){
						// The dialog is built inside runOnUiThread, and closing it finishes the
						// activity. No flag is changed, so the chain stops on this branch.
						AppCommon.performOnBackgroundThread(new Runnable(){
							public void run() {
								try{
									activity.runOnUiThread(new Runnable() {
										public void run() {
											try {
												AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
												alertDialog.setTitle("Acesso Simultâneo");  
												alertDialog.setMessage("Este login já está em uso. Não é permitido o acesso simultâneo em mais de um navegador e/ou dispositivo. Por favor, tente novamente mais tarde.");
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
												      public void onClick(DialogInterface dialog, int which) {  
												    	activity.finish();
												      }  
												   });  
												alertDialog.show();  
											} catch (NullPointerException e) {
												e.printStackTrace();
											}
										}
									});
								}catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						});
						super.onPostExecute(playback);
						return;
					} else {
						if("controle_parental".equals(playback.getMotivo())){
							// Marks the start step done and opens the PIN step. playback stays
							// unset because the playback request is made again once the PIN is
							// accepted.
							verificouInicioPlayback = true;
							verificouControleParental = false;
							verificaStatus();
							super.onPostExecute(playback);
							return;
						} else {
							AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
							finish();
							super.onPostExecute(playback);
							return;
						}
					}
				}
			} else {
				AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
				finish();
				super.onPostExecute(playback);
				return;
			}
			// Only reached when motivo is null or empty; every other branch above returns early.
			NativePlayerVideoActivity.this.playback = playback;
			verificouInicioPlayback = true;
			verificaStatus();
			super.onPostExecute(playback);
		} 		
	}
	
	/**
	 * Reports progress (or just checks authorization when it holds the no-progress marker) and
	 * handles a refusal. It also finishes the progress step when called from verificarProgresso.
	 */
	private class CheckPlaybackInnerTask extends AsyncTask<Void, Void, PlaybackCheck> {
		private BaseActivity activity = null;
		private Midia midia = null;
		private long vodUser = Long.MIN_VALUE;
		private double newProgress = 0;
		
		public CheckPlaybackInnerTask(BaseActivity atividade, Midia midiaTmp, long vodUserTmp, double progresso){
			activity = atividade;
			midia = midiaTmp;
			vodUser = vodUserTmp;
			newProgress = progresso;
		}
		@Override
		protected PlaybackCheck doInBackground(Void... params) {
			PlaybackCheck playbackCheck = null;
			try {
				playbackCheck = ApiClient.checkPlayback(activity, midia.getId() + "", vodUser, newProgress, Long.MIN_VALUE);
			} catch (UnknownHostException e) {
				AppCommon.showConectionDialog(activity);
			}
			return playbackCheck;
		}
		@Override
		protected void onPostExecute(PlaybackCheck playbackCheck) {
			// Motives containing "dispositivo" or "duplo_acesso" are handled below rather than as
			// a general failure. Any other refusal, or a null result, ends the activity.
			if((playbackCheck != null) && 
					(	
							playbackCheck.getAutorizado() || 
							(playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("dispositivo")) || 
							(playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("duplo_acesso")) 
					)
			){
				if(playbackCheck.getAutorizado() && newProgress != Double.MIN_VALUE){
					// Saving the accepted percentage raises the threshold that progressControl
					// compares new values against.
					midia.getProgress().setResultado(newProgress);
				} else {
					if(playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("duplo_acesso")){
						AppCommon.performOnBackgroundThread(new Runnable(){
							public void run() {
								try{
									activity.runOnUiThread(new Runnable() {
										public void run() {
											try {
												AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
												alertDialog.setTitle("Acesso Simultâneo");  
												alertDialog.setMessage("Este login já está em uso. Não é permitido o acesso simultâneo em mais de um navegador e/ou dispositivo. Por favor, tente novamente mais tarde.");
												alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
												      public void onClick(DialogInterface dialog, int which) {  
												    	activity.finish();
												      }  
												   });  
												alertDialog.show();  
											} catch (NullPointerException e) {
												e.printStackTrace();
											}
										}
									});
								}catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						});
					}else if (playbackCheck.getMotivo() != null && playbackCheck.getMotivo().contains("usuario")){
						AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
					}
				}
			} else {
				AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, "Não foi possível estabelecer conexão e executar o vídeo. Por favor, tente novamente em alguns instantes.");
				finish();
			}
			// When this check came from verificarProgresso (the 100 percent reset), the progress
			// step is closed here and the chain continues.
			if(!verificouProgresso){
				verificouProgresso = true;
				verificaStatus();
			}
			// Clearing the guard lets the next periodic check start.
			checkPlaybackInnerTask = null;
			super.onPostExecute(playbackCheck);
		} 		
	}
	
	/**
	 * Registers the current device, named by manufacturer and model and identified by its UUID. On
	 * success it completes the device step of the chain.
	 */
	private class CadastraDispositivoInnerTask extends AsyncTask<Void, Void, ApiSuccessCheck> {
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;
		public CadastraDispositivoInnerTask(BaseActivity atividade, long vodUserTmp){
			activity = atividade;
			vodUser = vodUserTmp;
		}
		@Override
		protected ApiSuccessCheck doInBackground(Void... params) {
			ApiSuccessCheck apiSuccessCheck = null;
			try {
				apiSuccessCheck = ApiClient.setDispositivo(activity, vodUser, Build.MANUFACTURER + " " + Build.MODEL, AppCommon.getUuid(activity));
			} catch (UnknownHostException e) {
				AppCommon.showConectionDialog(activity);
			}
			return apiSuccessCheck;
		}
		@Override
		protected void onPostExecute(ApiSuccessCheck apiSuccessCheck) {
			if(apiSuccessCheck != null){
				if(!apiSuccessCheck.getSucesso()){
					// Reaching the device limit shows a dialog that ends the activity when
					// confirmed. Other failures only show a toast and leave the activity on the
					// loading screen.
					if(apiSuccessCheck.getMotivo().contains("quantidade_maxima")){
						AppCommon.performOnBackgroundThread(new Runnable(){
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
										alertDialog.setMessage(getResources().getString(R.string.dispositivos_incluir_erro_quantidade_maxima));
										alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface dialog, int which) {  
												activity.finish(); 
											} 
										});
										alertDialog.show();  
									}
								});
							}
						});
					} else {
						AppCommon.showToast(NativePlayerVideoActivity.this, R.drawable.btn_alert, getResources().getString(R.string.dispositivos_incluir_erro_geral));
					}
				}else{
					verificouDispositivoAutenticado = true;
					verificaStatus();
				}
			}
			super.onPostExecute(apiSuccessCheck);
		} 		
	}

	/**
	 * Sends the typed PIN for verification and either offers another attempt or lets the playback
	 * request run again.
	 */
	private class CheckControleParentalInnerTask extends AsyncTask<Void, Void, ApiSuccessCheck> {
		private BaseActivity activity = null;
		private long vodUser = Long.MIN_VALUE;
		private String pin = "";
		public CheckControleParentalInnerTask(BaseActivity atividade, long vodUserTmp, String pinTmp){
			activity = atividade;
			vodUser = vodUserTmp;
			pin = pinTmp;
		}
		@Override
		protected ApiSuccessCheck doInBackground(Void... params) {
			ApiSuccessCheck apiSuccessCheck = null;
			try {
				apiSuccessCheck = ApiClient.checkControleParental(activity, vodUser, pin);
			} catch (UnknownHostException e) {
				AppCommon.showConectionDialog(activity);
			}
			return apiSuccessCheck;
		}
		@Override
		protected void onPostExecute(ApiSuccessCheck result) {
			if(result == null || !result.getSucesso()){
				AlertDialog.Builder controleParentalErroDialogBuilder = new AlertDialog.Builder(NativePlayerVideoActivity.this);
				controleParentalErroDialogBuilder.setTitle("Senha inválida");
				controleParentalErroDialogBuilder.setMessage("A senha do controle parental está incorreta.");
				controleParentalErroDialogBuilder.setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// verificouControleParental is still false, so verificaStatus opens the
						// PIN dialog again.
						verificaStatus();
					}});
				controleParentalErroDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();			
					}});
				AlertDialog controleParentalErroDialog = controleParentalErroDialogBuilder.create();
				controleParentalErroDialog.show();
			}else{
				// Resetting the start flag and clearing the task guard makes verificaStatus send a
				// fresh StartPlaybackInnerTask after the PIN is accepted.
				verificouInicioPlayback = false;
				verificouControleParental = true;
				startPlaybackInnerTask = null;
				verificaStatus();
			}
			super.onPostExecute(result);
		} 		
	}
}
