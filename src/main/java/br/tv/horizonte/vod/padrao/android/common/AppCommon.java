/*
 * Static helpers that the rest of the app calls with a Context. They cover reaching the
 * VodApplication, user messages (a custom long toast and a no-connection dialog), starting a bare
 * background thread, the device id, the default shared preferences, dp conversion and parsing a
 * duration text into minutes. Each message helper switches to the main thread itself, so callers
 * never post to the main thread first.
 */
package br.tv.horizonte.vod.padrao.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.task.PublicidadeTask;

import com.selvoro.player.util.DeviceUtils;

/**
 * Helpers shared by the whole app. Toasts and the connection dialog are called from background
 * threads too, so they are posted to the main thread.
 */
public class AppCommon {

	public static VodApplication getVodApplication(Context context) {
		// The cast works only while the app's Application class is VodApplication; with any other
		// class it throws ClassCastException.
		return (VodApplication) context.getApplicationContext();
	}

	/**
	 * Aviso padrão de falha de comunicação com a API.
	 */
	public static void showDefaultToast(Context context) {
		showToast(context, R.drawable.btn_alert, "Não foi possível conectar ao servidor. Por favor, tente novamente em alguns instantes.");
	}

	public static void showToast(Context context, final int drawable, final String texto) {
		// The application context is taken before posting, so the queued Runnable does not hold on
		// to the caller's Activity.
		final Context appContext = context.getApplicationContext();
		// post always queues the Runnable, even when the caller is already on the main thread, so
		// the toast appears a moment later.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				int padding = dpToPx(10, appContext);
				TextView textView = new TextView(appContext);
				textView.setText(texto);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundColor(0xCC000000);
				textView.setPadding(padding, padding, padding, padding);
				textView.setCompoundDrawablePadding(padding);
				// The icon sits left of the text; a drawable of 0 shows no icon.
				textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

				Toast toast = new Toast(appContext);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(textView);
				toast.show();
			}
		});
	}

	/**
	 * Only an Activity can show the dialog; other contexts are ignored.
	 */
	public static void showConectionDialog(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is skipped for a finishing Activity, because showing a dialog on a
				// window that is going away can throw.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setTitle("Sem conexão")
							.setMessage("Verifique a sua conexão com a internet e tente novamente.")
							.setPositiveButton("OK", null).show();
				}
			}
		});
	}

	public static void performOnBackgroundThread(Runnable runnable) {
		// Each call starts a new, unpooled thread and returns nothing; work that touches views
		// must be posted back to the main thread by the Runnable itself.
		new Thread(runnable).start();
	}

	/**
	 * Identificador do aparelho (duuid), o mesmo que o player usa.
	 */
	public static String getUuid(Context context) {
		return DeviceUtils.deviceHash(context);
	}

	public static void putBooleanSharedPreferences(Context context, String key, boolean value) {
		// Writes to the default preferences file, not the VodPrefs file of AppPrefs, so the two
		// never see each other's keys; commit writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanSharedPreferences(Context context, String key) {
		// A key that was never stored reads as false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static int dpToPx(int dp, Context context) {
		// The int cast drops any fractional part of the converted value.
		return (int) PublicidadeTask.converteDPparaPX(dp, context);
	}

	/**
	 * Whole minutes of a duration, the seconds dropped: "01:30:00" gives 1*60+30 = 90 and a
	 * minutes:seconds "12:40" gives 12. A single field or a non-numeric one throws.
	 */
	public static int duracaoEmMinutos(String duracao) {
		String[] campos = duracao.split(":");
		return campos.length == 2 ? Integer.parseInt(campos[0]) : Integer.parseInt(campos[0]) * 60 + Integer.parseInt(campos[1]);
	}

}
