/*
 * Fetches text over HTTP with a retry loop, an optional disk cache and a connectivity check that
 * shows a dialog when offline. Every request overload first calls checkConnection and returns an
 * empty string when offline; otherwise it delegates down to the six-argument request. That method
 * reads a still-fresh cache file if one exists, and otherwise sends a GET, POST, PUT or DELETE
 * built by the create helpers. Responses are unzipped when marked gzip, joined line by line and
 * written back to the cache when a path is given. When every attempt fails, a default toast is
 * shown and null or an empty string is returned.
 */
package br.tv.horizonte.vod.padrao.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpCommon {

	/**
	 * Verifica se existe acesso a internet, do contrario exibe o dialogo
	 * informando que nao ha nenhuma conexao
	 * 
	 * @param context Activity do android
	 * @return resultado da pesquisa se existe conexao ou nao
	 */
	public static boolean checkConnection(Context context) {
		// Showing the dialog is best effort: any exception it throws is printed, and the
		// connection result is still returned.
		boolean isConnected = isConnected(context);
		if (!isConnected) {
			try {
				AppCommon.showConectionDialog(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isConnected;
	}
	
	/**
	 * Verifica se existe acesso a internet
	 * 
	 * @param context Activity do android
	 * @return resultado da pesquisa se existe conexao ou nao
	 */
	public static boolean isConnected(Context context) {
		// A null active network and a network that is not in the connected state both count as
		// offline.
		ConnectivityManager gerenciador = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return gerenciador.getActiveNetworkInfo() != null && gerenciador.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Faz a requisicao HTTP GET para o endereco passado (url), sem cache.
	 * 
	 * @param url Endereco da requisicao
	 * @param context Activity do android
	 * @throws SocketTimeoutException 
	 */
	public static String request(Context context, String url) throws SocketTimeoutException {
		String content = "";

		if (checkConnection(context)) {
			content = request(context, url, null);
		}

		return content;
	}
	
	public static String request(Context context, String url, String path) throws SocketTimeoutException {
		String content = "";

		if (checkConnection(context)) {
			// Long.MIN_VALUE as the lifetime makes every cached file count as expired. For
			// example, 1000 + Long.MIN_VALUE = -9223372036854774808, which is far below the
			// current time. So the page is always fetched, yet it is still saved under path.
			content = request(context, url, path, Long.MIN_VALUE);
		}

		return content;
	}

	/**
	 * Faz a requisicao HTTP GET para o endereco passado (url), usando o cache
	 * em disco quando ainda valido.
	 * 
	 * @param url Endereco da requisicao
	 * @param context Activity do android
	 * @param path Diretorio do cache
	 * @param time Tempo maximo para validade do cache ler do arquivo
	 * @throws SocketTimeoutException 
	 */
	public static String request(Context context, String url, String path, long time) throws SocketTimeoutException {
		String content = "";
		if (checkConnection(context)) {
			// An empty method selects GET in the dispatch below, and no form parameters are sent.
			content = request(context, url, path, time, "", null);
		}
		return content;
	}
	
	public static String request(Context context, String url, String path, long time, String method, ArrayList<NameValuePair> nameValuePairs) throws SocketTimeoutException {
		String content = null;

		if (checkConnection(context)) {
			Log.d("HttpUtils.request", "Requisitando URL: " + url);			
			String arquivoOrigem = url.replaceAll("/", "-").replaceAll(":", "-")
					.replaceAll("\\?", "-").replaceAll("&", "-")
					.replaceAll("=", "-");
			int tentativas = 0;
			// Runs up to max_tentativas passes and stops as soon as content is non-empty; a failed
			// or non-200 response leaves content null for another try.
			while(tentativas < context.getResources().getInteger(R.integer.max_tentativas) && (content == null || "".equals(content))){
				Log.d("url", url + "");
				
				if (path != null) {
					File file = FileCommon.readFile(path, arquivoOrigem);
					if (file != null && file.exists()) {
						long dataAgora = new Date().getTime();
						boolean cacheExpirado = false;
						// A file is fresh while lastModified plus time is not earlier than now;
						// with a time of 60000, a file written at 10:00:00 is read until 10:01:00.
						if (file.lastModified() + time < dataAgora) {
							cacheExpirado = true;
						}
						Log.d("HttpUtils.request", "Data de entrada no cache: " + (new Date(file.lastModified())).toString());
						Log.d("HttpUtils.request", "Data de expiração do cache: " + (new Date(file.lastModified() + time)).toString());
						Log.d("HttpUtils.request", "Cache expirou? " + String.valueOf(cacheExpirado));
						Log.d("HttpUtils.request", "Cache URL: " + arquivoOrigem);
						if (!cacheExpirado) {
							Log.d("HttpUtils.request", "Lendo do cache!");
							content = FileCommon.readContent(file);
						}
						
					}
				}
	
				// HTTP is tried only when no fresh cache supplied content, and this check repeats
				// on every retry.
				if (content == null) {
					Log.d("HttpUtils.request", "Lendo de origem HTTP!");
					StringBuffer stringBuffer = new StringBuffer(1024);					
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
				    int timeoutConnection = 15000;
				    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				    // Set the default socket timeout (SO_TIMEOUT) 
				    // in milliseconds which is the timeout for waiting for data.
				    int timeoutSocket = 15000;
				    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				    try {
						DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
						
						//Insere user-agent
						httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");
						HttpProtocolParams.setUserAgent(httpClient.getParams(), "Android");
				        // Sets the process-wide http.agent system property, not just a setting of
				        // this client.
				        System.setProperty("http.agent", "Android");
				        
						// Set the timeout in milliseconds until a connection is established.
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);						
						// Set the default socket timeout (SO_TIMEOUT)
						// in milliseconds which is the timeout for waiting for data.
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						httpClient.setParams(httpParameters);
						
						HttpResponse resposta;
						// Method names are compared case-sensitively, so only lowercase post, put
						// and delete select those builders; any other value sends a GET.
						if(method.equals("post")){
							resposta = httpClient.execute(createPostRequest(url, nameValuePairs));
						}else if(method.equals("put")){
							resposta = httpClient.execute(createPutRequest(url, nameValuePairs));
						}else if(method.equals("delete")){
							resposta = httpClient.execute(createDeleteRequest(url, nameValuePairs));
						}else{
							resposta = httpClient.execute(createGetRequest(url));
						}
						// Any other status keeps content null, so the attempt counts as failed and
						// the loop retries.
						if(resposta.getStatusLine().getStatusCode() == 200){
							HttpEntity entity = resposta.getEntity();
							
							Header contentEncoding = resposta.getFirstHeader("Content-Encoding");
							
							InputStream streamEntrada = entity.getContent();
							
							// Each builder asks for gzip through Accept-Encoding; the response
							// header value is matched ignoring case.
							if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
									streamEntrada = new GZIPInputStream(streamEntrada);
							}
								
							// InputStreamReader decodes the body with the platform default
							// charset.
							BufferedReader leitor = new BufferedReader(new InputStreamReader(streamEntrada));							
							
							String linha;
							// Each line is trimmed and appended with no separator, so line breaks
							// and indentation are dropped; for example, the lines "<a>" and "
							// <b/>" give "<a><b/>".
							while ((linha = leitor.readLine()) != null) {
								stringBuffer.append(linha.trim());
							}
												          
							leitor.close();
							content = stringBuffer.toString();
							
							// Empty bodies are not cached, so a later call still goes to the
							// network.
							if (path != null && !"".equals(content)) {
								FileCommon.saveFile(path, arquivoOrigem, content);
							}
						}
				    } catch (SocketTimeoutException e) {
						Log.d("Ocorreu SocketTimeoutException na tentativa - ", tentativas +"");
				    } catch (UnknownHostException e) {
						Log.d("Ocorreu UnknownHostException na tentativa - ", tentativas +"");
					} catch (ConnectTimeoutException e) {
						Log.d("Ocorreu ConnectTimeoutException na tentativa - ", tentativas +"");
					} catch (IOException e) {
						Log.d("Ocorreu IOException na tentativa - ", tentativas +"");
					}
				}
				tentativas++;
				Log.d("HttpCommon.request.tentativas", "Tentativas de request: "+tentativas);
			}
			Log.d("content", content + "");
			// Covers both a run of failed attempts and a result that came back empty.
			if (content == null || "".equals(content)) {
				AppCommon.showDefaultToast(context);
			}
		} else {
			// When offline, returns "" rather than null.
			content = "";
		}
		return content;
	}
	
	private static HttpGet createGetRequest(String url) throws UnknownHostException, SocketTimeoutException {
		HttpGet request = new HttpGet(url);
		request.addHeader("Accept-Encoding", "gzip");
		return request;
	}
	
	/**
	 * PUT is sent as a POST carrying the header X-HTTP-Method-Override: PUT. Form parameters, if
	 * any, are URL-encoded into the body; an encoding failure is logged and null is returned.
	 */
	private static HttpPost createPutRequest(String url, ArrayList<NameValuePair> nameValuePairs) throws UnknownHostException, SocketTimeoutException, UnsupportedEncodingException{
		HttpPost post = null;
		try {
			// Adiciona os parametros a requisicao
			post = new HttpPost(url);
			post.addHeader("Accept-Encoding", "gzip");
			post.addHeader("X-HTTP-Method-Override", "PUT");
			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts of 1000000 ms are set on the request's own parameters.
			int timeoutConnection = 1000000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 1000000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			post.setParams(httpParameters);
			if (nameValuePairs != null) {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
		}catch (UnsupportedEncodingException e) {
			Log.d("UrlEncodedFormEntity","Erro ao encodar parametros do post");
			post = null;
		}
		return post;
	}	
	
	/**
	 * Plain POST with an optional URL-encoded form body; returns null if encoding the parameters
	 * fails.
	 */
	private static HttpPost createPostRequest(String url, ArrayList<NameValuePair> nameValuePairs) throws UnknownHostException, SocketTimeoutException, UnsupportedEncodingException{
		HttpPost post = null;
		try {
			post = new HttpPost(url);
			post.addHeader("Accept-Encoding", "gzip");
			
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 1000000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 1000000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			post.setParams(httpParameters);
			if(nameValuePairs != null){
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
		}catch (UnsupportedEncodingException e) {
			Log.d("UrlEncodedFormEntity","Erro ao encodar parametros do post");
			post = null;
		}
		return post;
	}
	
	
	/**
	 * DELETE is sent as a POST carrying X-HTTP-Method-Override: DELETE, so parameters can travel
	 * in a form body.
	 */
	private static HttpPost createDeleteRequest(String url, ArrayList<NameValuePair> nameValuePairs) throws UnknownHostException, SocketTimeoutException, UnsupportedEncodingException{
		HttpPost post = null;
		try {
			post = new HttpPost(url);
			post.addHeader("Accept-Encoding", "gzip");
			post.addHeader("X-HTTP-Method-Override", "DELETE");
			
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 1000000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			int timeoutSocket = 1000000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			post.setParams(httpParameters);
			if(nameValuePairs != null){
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
		}catch (UnsupportedEncodingException e) {
			Log.d("UrlEncodedFormEntity","Erro ao encodar parametros do post");
			post = null;
		}
		return post;
	}	

}
