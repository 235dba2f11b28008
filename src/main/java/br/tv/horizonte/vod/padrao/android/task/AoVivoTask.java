/*
 * Fetches the live-events JSON off the UI thread and parses it with Gson. It caches the raw text,
 * its MD5 and a has-live flag in AppPrefs, then broadcasts the parsed result inside the app. The
 * broadcast goes out only when the JSON's hash differs from the stored one or the task was started
 * with fromFragment set.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.JavaMD5Hash;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.UnknownHostException;

public class AoVivoTask extends AsyncTask<Void, Void, AoVivo>  {
	public static String INTENT = "AOVIVO_TASK_INTENT";
	private Context context = null;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it on the UI
	 * thread.
	 */
	boolean atualizar = false;
	boolean fromFragment = false;

	public AoVivoTask(Context context, boolean fromFragment) {
		super();
		this.context = context;
		this.fromFragment = fromFragment;
	}

	@Override
	protected AoVivo doInBackground(Void... params) {
		AoVivo eventos = null;
		try {
			Gson gson = null;
			AppPrefs appPrefs = new AppPrefs(context);
			String result = ApiClient.getAoVivo(context);
			if (result != null) {
				gson = new GsonBuilder().create();
				
				try{
				// A parse failure leaves eventos null, yet the raw text and its hash are still
				// stored below.
				eventos = gson.fromJson(result, AoVivo.class);
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				
				// so atualiza quando o MD5 do json mudou
				if (appPrefs.getString(context, AppPrefs.AO_VIVO_MD5) == null || (appPrefs.getString(context, AppPrefs.AO_VIVO_MD5) != null && !JavaMD5Hash.md5(result).equals(appPrefs.getString(context, AppPrefs.AO_VIVO_MD5)))) {
					atualizar = true;
				}
				appPrefs.putString(context, AppPrefs.AO_VIVO_MD5, JavaMD5Hash.md5(result));
				appPrefs.putString(context, AppPrefs.AO_VIVO, result);
			}
			
			if(eventos != null){
				if (eventos.hasAoVivo()) {
					appPrefs.putBoolean(context, AppPrefs.TEM_AO_VIVO, true);
				} else {
					appPrefs.putBoolean(context, AppPrefs.TEM_AO_VIVO, false);
				}
			}

			// gson stays null only when the API returned null, so that case yields an empty
			// AoVivo; a parse failure still returns null.
			if (gson == null) {
				eventos = new AoVivo();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			eventos = new AoVivo();
		}
		return eventos;
	}
	
	@Override
	protected void onPostExecute(AoVivo eventos) {
		// A null result means the JSON could not be parsed, and nothing is sent.
		if (eventos != null && (atualizar || fromFragment)) {	
			Log.d("Atualizou - ", "Json do Ao Vivo");
			Intent serverIntent = new Intent(AoVivoTask.INTENT);
			serverIntent.setPackage(context.getPackageName());
			serverIntent.putExtra("eventos", eventos);
			context.sendBroadcast(serverIntent);

			super.onPostExecute(eventos);
		}
	}
}
