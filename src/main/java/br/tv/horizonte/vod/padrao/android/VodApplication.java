/*
 * Holds app-wide state for one process: the signed-in Usuario, its DadosUsuario, Info and
 * TokenUser, and a closed-ad timestamp, all kept in memory and read or replaced by screens through
 * getters and setters. At startup it sets up the image loader and forces the pt-BR locale. When
 * the has_aovivo flag is on, it also starts a live-status poll that reschedules itself on a
 * Handler. The Usuario is restored from, saved to and cleared from the private VodUser
 * preferences. The analytics calls need an order: a Usuario must be set before
 * initGoogleAnalyticsTracker, and the tracker must exist before reinit or close.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.task.AoVivoTask;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Info;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

public class VodApplication extends Application {
	/**
	 * Fetched again from VodUser by each preferences method, so this field only caches the last
	 * handle.
	 */
	private SharedPreferences settings;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * Stays 0 until a caller sets it; it lives only in memory and resets with the process.
	 */
	private long publicidadeTimestampFechado = 0;
	private Usuario usuario;
	private DadosUsuario dadosUsuario;
	private Info info;
	private TokenUser tokenUser;
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the application
	 * object, and every poll runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Polls the live status. It runs on the Handler's thread and posts itself again once each poll
	 * is over, so once started it repeats for the life of the process.
	 */
	private Runnable runnableAoVivo = new Runnable() {
		@Override
		public void run() {
			// Without a live result (offline, another app in front, or no answer) the next poll
			// comes after the without-live interval.
			Long tempo = (long) getApplicationContext().getResources().getInteger(R.integer.tempo_runnable_sem_ao_vivo);
			
			// With no connection no task is made, and the poll falls through to the without-live
			// retry below.
			if (HttpCommon.checkConnection(getApplicationContext())) {
				AoVivoTask aoVivoTask = new AoVivoTask(getApplicationContext(), false) {
					// The answer comes back on the Handler's thread without blocking it, and picks
					// between the with-live and without-live intervals of the next poll.
					@Override
					protected void onPostExecute(AoVivo aoVivo) {
						super.onPostExecute(aoVivo);
						int intervalo = aoVivo != null && aoVivo.hasAoVivo() ? R.integer.tempo_runnable_com_ao_vivo : R.integer.tempo_runnable_sem_ao_vivo;
						handler.postDelayed(runnableAoVivo, getApplicationContext().getResources().getInteger(intervalo));
					}
				};
				// When another package's activity is on top, the task is cancelled before it ever
				// runs, so no request goes out and the poll falls through to the retry below.
				if (isApplicationBroughtToBackground()) {
					aoVivoTask.cancel(true);
				} else {
					// The task's answer posts the next poll.
					aoVivoTask.execute();
					// Returning keeps a single chain of polls; falling through as well would post
					// a second runnable beside the one the answer posts.
					return;
				}
			}
			
			handler.postDelayed(this, tempo);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if (getResources().getBoolean(R.bool.has_aovivo)) {
			// Called directly rather than posted, so the first check starts inside onCreate,
			// before the image loader and locale are set; with the flag off no poll ever runs.
			runnableAoVivo.run();
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPoolSize(5)
			.threadPriority(Thread.NORM_PRIORITY-2)
			.denyCacheImageMultipleSizesInMemory()
			.defaultDisplayImageOptions(options)
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
			.build();
		
		ImageLoader.getInstance().init(config);
		
		Locale locale = new Locale("pt", "BR");
		// Setting both the JVM default and the resource configuration makes Locale.getDefault()
		// and resource lookup agree on pt-BR whatever the device language; upper-casing in the
		// adapters relies on that default.
		Locale.setDefault(locale);
		Configuration configuration = getBaseContext().getResources().getConfiguration();
		
		configuration.locale = locale;
		getBaseContext().getResources().updateConfiguration(configuration,
				getBaseContext().getResources().getDisplayMetrics());
	}
	
	public void initGoogleAnalyticsTracker() {
		mGaInstance = GoogleAnalytics.getInstance(this);
		
		mGaInstance.setDebug(true);
		
		// The tracking id comes from the ua string resource.
		mGaTracker = mGaInstance.getTracker(getResources().getString(R.string.ua));
		setupGoogleAnalyticsTracker();		
	}

	/**
	 * Marks the next hit as the start of a new session, then re-applies the user dimensions;
	 * initGoogleAnalyticsTracker must have run first.
	 */
	public void reinitGoogleAnalyticsTracker() {
		mGaTracker.setStartSession(true);
		setupGoogleAnalyticsTracker();
	}
	
	/**
	 * Reads usuario with no null check, so initUsuario or setUsuario must have run before.
	 */
	public void setupGoogleAnalyticsTracker() {
		if (usuario.getVodAutorizador() != null && !"".equals(usuario.getVodAutorizador()) && usuario.getVodUsername() != null && !"".equals(usuario.getVodUsername())) {
			Log.d("tem vod infos", "123 - " + usuario.getVodAutorizador() + "|" + usuario.getVodUsername());
			// Needs both values non-empty; autorizador "A" and username "b" give "A|b".
			mGaTracker.setCustomDimension(1, usuario.getVodAutorizador() + "|" + usuario.getVodUsername());
		}
		// Only a successful login with a non-empty autorizador sets this dimension.
		if (usuario.getSuccess() && usuario.getVodAutorizador() != null && !"".equals(usuario.getVodAutorizador())) {
			Log.d("tem user logado", "123 - " + usuario.getVodAutorizador());
			mGaTracker.setCustomDimension(2, usuario.getVodAutorizador());
		}
		
		// Queued hits are sent every 20 seconds.
		GAServiceManager.getInstance().setDispatchPeriod(20);
	}
	
	public void closeGoogleAnalyticsTracker() {
		mGaTracker.close();
	}

	/**
	 * Tolerates a tracker that is not initialised, as trackEvent does (a screen restored without the
	 * home). A page of "home" is sent as "/home".
	 */
	public void trackView(final String page) {
		final String pageString = "/" + page;
		Log.d("VodApplication.trackView", "page: " + pageString);
		
		if (mGaTracker != null) {
			mGaTracker.sendView(pageString);
		}
	}
	
	public void trackEvent(final String category, final String action, final String label, final Long value) {
		Log.d("VodApplication.trackEvent", "cat: " + category + " - act: " + action + " - lab: " + label + "- val: " + value);
		if (mGaTracker != null) {
			mGaTracker.sendEvent(category, action, label, value);
		}
	}
	
	/**
	 * Always replaces usuario with a fresh object, dropping any user held in memory;
	 * Long.MIN_VALUE marks a missing vodUser.
	 */
	public void initUsuario() {
		usuario = new Usuario();
		settings = getSharedPreferences("VodUser", Context.MODE_PRIVATE);
		long vodUser = settings.getLong("vodUser", Long.MIN_VALUE);
		String vodToken = settings.getString("vodToken", null);
		String vodAutorizador = settings.getString("vodAutorizador", null);
		String vodUsername = settings.getString("vodUsername", null);
		// A full login needs both a stored id and a token; otherwise autorizador and username are
		// restored only when both exist, which is what destruirUsuario leaves behind.
		if (vodUser != Long.MIN_VALUE && vodToken != null) {
			usuario.login(vodUser, vodToken, vodAutorizador, vodUsername);
		} else if (vodAutorizador != null && vodUsername != null) {
			usuario.setVodAutorizador(vodAutorizador);
			usuario.setVodUsername(vodUsername);
		} else {
			Log.d("VodApplication", "Não foi possível recuperar o usuário");
		}
	}
	
	public void persisteUsuario() {
		settings = getSharedPreferences("VodUser", Context.MODE_PRIVATE);
		Editor editSettings = settings.edit();
		editSettings.putLong("vodUser", usuario.getVodUser());
		// putString with null removes the key, so a user without a token reads back as not logged
		// in.
		editSettings.putString("vodToken", usuario.getVodToken());
		editSettings.putString("vodAutorizador", usuario.getVodAutorizador());
		editSettings.putString("vodUsername", usuario.getVodUsername());
		// commit writes synchronously, so the values are stored before the method returns.
		editSettings.commit();
		Log.d("VodApplication", "Usuario foi salvo na sessão com sucesso!");
	}
	
	public void destruirUsuario() {
		settings = getSharedPreferences("VodUser", Context.MODE_PRIVATE);
		Editor editSettings = settings.edit();
		// At commit the editor applies clear before the puts, whatever their order, so only
		// autorizador and username survive; the in-memory usuario is left untouched.
		editSettings.clear();
		
		editSettings.putString("vodAutorizador", usuario.getVodAutorizador());
		editSettings.putString("vodUsername", usuario.getVodUsername());
		
		editSettings.commit();
		Log.d("VodApplication", "Usuario foi removido da sessão com sucesso!");
	}
	
	public Usuario getUsuario() {
		return usuario;
	}
	
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	
	public DadosUsuario getDadosUsuario() {
		return dadosUsuario;
	}
	
	public void setDadosUsuario(DadosUsuario dadosUsuario) {
		this.dadosUsuario = dadosUsuario;
	}
	
	public Info getInfo() {
		return info;
	}
	
	public void setInfo(Info info) {
		this.info = info;
	}
	
	public TokenUser getTokenUser() {
		return tokenUser;
	}
	
	public void setTokenUser(TokenUser tokenUser) {
		this.tokenUser = tokenUser;
	}
	
	public long getPublicidadeTimestampFechado() {
		return publicidadeTimestampFechado;
	}

	public void setPublicidadeTimestampFechado(long publicidadeTimestampFechado) {
		this.publicidadeTimestampFechado = publicidadeTimestampFechado;
	}
	
	/**
	 * True only when the top activity of the front task belongs to another package; an empty task
	 * list counts as foreground.
	 */
	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			
			if (!topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
				return true;
			}
		}
		
		return false;
	}
}
