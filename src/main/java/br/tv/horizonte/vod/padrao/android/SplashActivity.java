/*
 * Splash screen that waits at least three seconds and, unless the boolean under preference key
 * "325" is true, for the result of an AppVersionTask broadcast before opening MainActivity. The
 * timer (run) and the receiver both call entraApp: entry happens at the first tick if
 * testeAtualizacao is already true, on the broadcast if the tick has passed and it sets
 * testeAtualizacao, or at a second tick after about six seconds. startouApp makes the launch
 * happen once. Version data from the broadcast goes to MainActivity as extras, and a regular
 * version the stored preferences mark as declined is left out.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.task.AppVersionTask;
import br.tv.horizonte.vod.padrao.android.vo.AppVersion;

public class SplashActivity extends Activity implements Runnable {

    AppVersionTask appVersionTask;
    /**
     * True once entry no longer waits for the check: key "325" set, an updated version received,
     * or temAtualizacao reported; a broadcast reporting no update leaves it false.
     */
    boolean testeAtualizacao = false;
    boolean temAtualizacao = false;
    /**
     * Set by the first tick, so a broadcast arriving later can enter the app directly.
     */
    boolean tresSegundos = false;
    /**
     * Guards the launch since both timer and receiver reach entraApp; onDestroy also sets it to
     * stop a pending tick.
     */
    boolean startouApp = false;
    AppVersion versao = null;
    AppVersion versaoAtualizada = null;
    /**
     * Allows one re-post of the timer, so the latest entry is about six seconds after creation.
     */
    int contador = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Metrics are read only for the debug log below.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("DEVICE_INFO", "manufacturer: " + android.os.Build.MANUFACTURER);
        Log.d("DEVICE_INFO", "model: " + android.os.Build.MODEL);
        Log.d("DEVICE_INFO", "sdk: " + android.os.Build.VERSION.SDK_INT);
        Log.d("DEVICE_INFO", "density: " + metrics.density);
        Log.d("DEVICE_INFO", "densityDpi: " + metrics.densityDpi);
        Log.d("DEVICE_INFO", "widthPixels: " + metrics.widthPixels);
        Log.d("DEVICE_INFO", "heightPixels: " + metrics.heightPixels);
        Log.d("DEVICE_INFO", "xdpi: " + metrics.xdpi);
        Log.d("DEVICE_INFO", "ydpi: " + metrics.ydpi);

        AppPrefs preferences = new AppPrefs(this); 
        
        // With key "325" true the version check and receiver are skipped and entry happens at the
        // first tick.
        if(preferences.getBoolean(getApplicationContext(), "325"))
        {
        	testeAtualizacao = true;
        }
        else {
			IntentFilter filter = new IntentFilter();
			// The receiver below filters on the same action constant this task is created with.
			appVersionTask = new AppVersionTask(this, AppVersionTask.INTENT_APPVERSION_CHECK);
			appVersionTask.execute();
			
			filter.addAction(AppVersionTask.INTENT_APPVERSION_CHECK);
			
			Log.d("SplashActivity", "startou a busca de atualizacao");
			registerReceiver(mReceiver, filter);
        }

        // First tick; run() either enters or re-posts itself once.
        new Handler().postDelayed(this, 3000L);
    }

    @Override
    public void run() {
        tresSegundos = true;
        if (testeAtualizacao) {
            Log.d("SplashActivity", "**** JÀ RODOU OS 3 SEG E O TESTE DE ATUALIZACAO");
            entraApp();
            return;
        }

        // Trace without a result: first tick sets contador to 1 and re-posts, second tick enters
        // at about six seconds.
        if (contador < 1) {
        	contador += 1;
        	new Handler().postDelayed(this, 3000L);
            Log.d("SplashActivity", "rodou pela primeira vez");
        }
        else {
            Log.d("SplashActivity", "rodou pela segunda vez");
            entraApp();
        }
    }

    private void entraApp() {
        // Clears "325" on every call, before the startouApp guard, so the next launch runs the
        // check again.
        new AppPrefs(this).putBoolean(getApplicationContext(), "325", false);

        if (!startouApp) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);

            // versao travels only when mostraAtualizacaoProUsuario allows it, while
            // versaoAtualizada travels whenever received.
            if (versao != null && mostraAtualizacaoProUsuario(versao)) {
                Log.d("SplashActivity", "INSERIU A VERSAO DO APP NA INTENT");
                intent.putExtra("versao", versao);
            }

            if (versaoAtualizada != null) {
                Log.d("SplashActivity", "INSERIU A VERSAO ATUALZADA DO APP NA INTENT");
                intent.putExtra("versaoAtualizada", versaoAtualizada);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // The receiver is dropped before finish so no late broadcast reaches this instance.
            removeReceiver();
            startouApp = true;
            finish();
        }
    }

    /**
     * Returns false only for a version whose level is not "crítica", whose name matches the string
     * under "374" ignoring case, and whose "248" flag is true. Example: "374"="2.1" and "248"=true
     * give false for regular version "2.1"; version "2.2" removes both keys and gives true.
     */
    private boolean mostraAtualizacaoProUsuario(AppVersion ver)
    {
    	boolean retorno = true;
    	 // Caso seja uma atualização REGULAR vamos verificar se o usuário já fechou ou recusou anteriormente
        if (!ver.getNivel().equals("crítica")) {
            // Fazemos a verificação da versao atual do app com a versao que foi fechada antes
        	AppPrefs pref = new AppPrefs(this);
            if (pref.contains(getApplicationContext(), "374")) {
                String versaoNomePrefs = pref.getString(getApplicationContext(), "374");

                // Se a versao atual do app for diferente da que foi recusada/fechada antes
                // vamos remover as flags salvas
                if (!ver.getVersao().equalsIgnoreCase(versaoNomePrefs)) {
                    pref.remove(getApplicationContext(), "374");
                    pref.remove(getApplicationContext(), "248");

                } else if (pref.contains(getApplicationContext(), "248") && pref.getBoolean(getApplicationContext(), "248") == true) {
                    retorno = false;
                }
            }
        }
        return retorno;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // An updated version alone lets entry proceed, without reading the other extras.
            if (intent.hasExtra("versaoAtualizada")) {
                versaoAtualizada = (AppVersion) intent.getSerializableExtra("versaoAtualizada");
                testeAtualizacao = true;
            }
            else {
                if (intent.hasExtra("versao")) {
                    versao = (AppVersion) intent.getSerializableExtra("versao");
                }

                if (intent.hasExtra("temAtualizacao")) {
                    temAtualizacao = intent.getBooleanExtra("temAtualizacao", false);
                }

                if (!temAtualizacao) {
                    // With no update the receiver is dropped and testeAtualizacao stays false, so
                    // the second timer tick does the entry.
                    removeReceiver();
                }
                else {
                    testeAtualizacao = true;
                }
            }
    		Log.d("SplashActivity", "recebeu a consulta de volta");
    		
    		 // If the first tick has not come yet, run() sees testeAtualizacao true then and
    		 // enters.
    		 if (testeAtualizacao && tresSegundos) {
    			 entraApp();
    		 }
        }
    };

    /**
     * Leaving the splash before it enters the app drops its receiver, and startouApp keeps the
     * pending timer from starting MainActivity.
     */
    @Override
    protected void onDestroy() {
        removeReceiver();
        startouApp = true;
        super.onDestroy();
    }

    /**
     * May run more than once or when the receiver was never registered (key "325" path);
     * unregistering an unregistered receiver throws IllegalArgumentException, which the catch
     * absorbs.
     */
    private void removeReceiver() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.d("SplashActivity", "Erro ao desregistrar um receiver", e);
        }
    }
}
