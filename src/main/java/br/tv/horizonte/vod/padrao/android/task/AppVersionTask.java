/*
 * Queries a version API off the UI thread and broadcasts the outcome with the action given to the
 * constructor. With INTENT_APPVERSION_CHECK, it asks whether the installed version code is current
 * and returns details only when an update exists. With any other action, it fetches the
 * application's current version record. The action also chooses the extra key for the result, and
 * the temAtualizacao flag is added to every broadcast.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.AppVersion;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionTask extends AsyncTask<Void, Void, AppVersion> {

	/** CONSTANTES */
	public static final String INTENT_APPVERSION_CHECK = "intentappversioncheck";
	/** VARIAVEIS */
	View view;
	/**
	 * Base API address, resolved once in the constructor.
	 */
	String urlApi = "";
	/**
	 * Set when there is no connected network or a request fails; it is not included in the
	 * broadcast.
	 */
	boolean erroConexao = false;
	/**
	 * Written only by buscaNaWebNovaVersao, so it stays false on the other path.
	 */
	boolean temAtualizacao = false;
	Activity atividade;
	private String intentAction;

	/**
	 * @param atividade
	 * @param intentAction e.g. AppVersionTask.INTENT_APPVERSION_CHECK
	 */
	public AppVersionTask(Activity atividade, String intentAction) {
		this.atividade=atividade;
		urlApi = ApiCommon.getURLAPPVersion(atividade);
		this.intentAction = intentAction;
	}

	/**
	 *
	 * @param unused
	 * @return (Object) AppVersion ou também null
	 */
	@Override
	protected AppVersion doInBackground(Void... unused) {
		// The action is matched ignoring case, here and again in onPostExecute, so both places
		// take the same branch.
		if (intentAction.equalsIgnoreCase(INTENT_APPVERSION_CHECK)) {
			try {
				return buscaNaWebNovaVersao();
			} catch (IOException e) {
				Log.d("AppVersionTask", "ERRO DE IO", e);
				e.printStackTrace();
			}
		} else {
			try{
				return buscaNaWebVersaoAtual();
			}catch (IOException e) {
				Log.d("AppVersionTask", "ERRO DE IO", e);
				e.printStackTrace();
			}
		}
		// Reached only when a search method throws IOException, since both methods also return
		// null on their own failures.
		return null;
	}

	/**
	 * Quando terminar de baixar o app version
	 */
	@Override
	protected void onPostExecute(AppVersion versao) {
		// A null version adds no version extra, so receivers see only temAtualizacao. Example: a
		// check whose response has atualizado true sends just temAtualizacao false.
		Intent serverIntent = new Intent(intentAction);
		serverIntent.setPackage(atividade.getPackageName());
		if (intentAction.equalsIgnoreCase(INTENT_APPVERSION_CHECK)){
			if (versao != null){
				serverIntent.putExtra("versao", versao);
			}
		} else {
			if(versao != null){
				serverIntent.putExtra("versaoAtualizada", versao);
			}
		}
		serverIntent.putExtra("temAtualizacao", temAtualizacao);
		atividade.sendBroadcast(serverIntent);
		super.onPostExecute(versao);
	}

	/**
	 * Quando a v de produção da API é maior que v atual
	 * @return AppVersion
	 * @throws IOException
	 */
	protected AppVersion buscaNaWebNovaVersao() throws IOException {
		ConnectivityManager conn = (ConnectivityManager) atividade.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active, connected network, no request is made.
		if (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected()) {
			try {
				String url = urlApi + "/plataforma/" + ApiCommon.getPlataformaID(atividade)+
						"/aplicacao/"+ApiCommon.getAppID(atividade)+"/versao/"+ApiCommon.getVersionCode(atividade);
				Log.d("AppVersionTask", "*******URL DE CHAMADA: " + url);
				String response = HttpCommon.request(atividade, url);
				JSONObject jVersao = new JSONObject(response);

				if (jVersao.has("atualizado")) {
					// An update exists when the API says the version is not up to date. A response
					// without the key leaves the flag false, and the method returns null.
					temAtualizacao = !jVersao.getBoolean("atualizado");
					Log.d("AppVersionTask", "******* atualizado: " + temAtualizacao);
					
				}

				if (temAtualizacao) {
					Log.d("AppVersionTask", "******* entrou no tem atualizacao: ");
					// getString throws JSONException if any of the three keys is missing; the
					// catch below then returns null while temAtualizacao stays true.
					return new AppVersion(jVersao.getString("nome"), jVersao.getString("nivel"), jVersao.getString("mensagem"));
				}
				
			} catch (JSONException e) {
				// A JSON error, unlike other exceptions, does not set erroConexao.
				Log.d("AppVersionTask", "ERRO NA FORMAÇÃO DO JSON", e);
			} catch (Exception e) {
				Log.d("AppVersionTask", "ERRO NAO IDENTIFICADO", e);
				erroConexao = true;
			}
		}else {
			erroConexao = true;
		}
		// retorno = NULL se não existir nenhuma atualização
		return null;
	}

	/**
	 * Quando a v de produção da API é > ou igual que a v atual
	 * @return AppVersion
	 * @throws IOException
	 */
	protected AppVersion buscaNaWebVersaoAtual() throws IOException {
		ConnectivityManager conn = (ConnectivityManager) atividade.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected()) {
			try {
				String url = urlApi + "/plataforma/" + ApiCommon.getPlataformaID(atividade)+
						"/aplicacao/"+ApiCommon.getAppID(atividade);
				String response = HttpCommon.request(atividade, url);
				Log.d("AppVersionTask", "*******URL DE CHAMADA: " + url);
				JSONObject jVersao = new JSONObject(response);
				// This path reads the keys nomeVersao and comentarios, not the nome and mensagem
				// keys used by the check path.
				return new AppVersion(jVersao.getString("nomeVersao"), jVersao.getString("nivel"), jVersao.getString("comentarios"));
			} catch (JSONException e) {
				Log.d("AppVersionTask", "ERRO NA FORMAÇÃO DO JSON", e);
			} catch (Exception e) {
				Log.d("AppVersionTask", "ERRO NAO IDENTIFICADO", e);
				erroConexao = true;
			}
		}else {
			erroConexao = true;
		}
		return null;
	}

	
}
