/*
 * Static helpers that call a remote video-on-demand API. Each one builds a URL from string and
 * integer resources, sends the request through HttpCommon and maps the JSON reply onto a value
 * class with Gson. Almost every endpoint first calls getAuthToken, which checks the TokenUser kept
 * on the application object, or replaces it. That token is the state the methods share, and its
 * token and user values are sent with each call. Reads put every parameter in the query string,
 * and some of them use the activity cache directory. Writes send name/value pairs with post, put
 * or delete. A socket timeout shows a toast and leaves the reply null, and Gson turns a null reply
 * into a null result.
 */
package br.tv.horizonte.vod.padrao.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivos;
import br.tv.horizonte.vod.padrao.android.vo.Filtros;
import br.tv.horizonte.vod.padrao.android.vo.Info;
import br.tv.horizonte.vod.padrao.android.vo.Midias;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;
import br.tv.horizonte.vod.padrao.android.vo.Playback;
import br.tv.horizonte.vod.padrao.android.vo.PlaybackCheck;
import br.tv.horizonte.vod.padrao.android.vo.Progress;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiClient {

	/**
	 * Returns the application's current token after validating or fetching it. If a token is
	 * already stored, checkAuthToken asks the server whether it is still valid. If none is stored,
	 * getNewAuthToken fetches one. Any exception from either call is printed and swallowed, so
	 * this method itself does not fail on a bad network. The result can still be null, for example
	 * when no token was stored and the fetch timed out. Every caller below treats a null token as
	 * a reason to skip its request.
	 */
	public static TokenUser getAuthToken(Context context) throws UnknownHostException, NullPointerException {
		TokenUser tokenUser = AppCommon.getVodApplication(context).getTokenUser();

		if (tokenUser != null) {
			try {
				// Validation may replace the stored token as a side effect, so the local tokenUser
				// can be out of date after this call.
				checkAuthToken(context, tokenUser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// With no stored token, a new one is requested and stored on the application
				// object.
				getNewAuthToken(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reads the token from the application again instead of returning the local variable,
		// because either branch above may have replaced or cleared it.
		return AppCommon.getVodApplication(context).getTokenUser();
	}

	/**
	 * valida a autentificação do cliente.
	 */
	private static void checkAuthToken(Context context, TokenUser tokenUser) {
		Resources res = context.getResources();

		// Token and user go into the path, not the query string. For token "abc" and user "7" the
		// URL ends in the auth token path followed by "/abc/7.json".
		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_auth_path)
				+ res.getString(R.string.api_auth_token_path) + "/" + tokenUser.getToken() + "/" + tokenUser.getUser() + ".json";

		String json = null;
		try {

			// On a timeout only a toast is shown and json stays null. The check below then leaves
			// the stored token untouched.
			json = HttpCommon.request(context, url);

		} catch (SocketTimeoutException e) {
			AppCommon.showDefaultToast(context);
		}

		Gson gson = new GsonBuilder().create();

		// The token is renewed only when a reply arrived and its success flag is false. A missing
		// reply keeps the current token, and a malformed reply makes Gson throw, which
		// getAuthToken catches.
		if (json != null && !gson.fromJson(json, ApiSuccessCheck.class).getSuccess()) {
			try {
				ApiClient.getNewAuthToken(context);
			} catch (UnknownHostException e) {
				// Failing to reach the host while renewing shows the connection dialog instead of
				// passing the exception up to getAuthToken.
				AppCommon.showConectionDialog(context);
			}
		}
	}

	/**
	 * Solicita um novo token ao servidor, faz o parser no json e guarda o token e o usuário na aplicação.
	 */
	public static void getNewAuthToken(Context context) throws NullPointerException, UnknownHostException {
		Resources res = context.getResources();

		// The new-token URL is the auth token path plus a fixed suffix resource, with no token or
		// user in it, because none exists yet.
		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_auth_path)
				+ res.getString(R.string.api_auth_token_path) + res.getString(R.string.api_auth_new_token);

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

		// The credentials come from string resources and are sent in the post body, not in the
		// URL.
		postParams.add(new BasicNameValuePair("username", res.getString(R.string.api_username)));
		postParams.add(new BasicNameValuePair("password", res.getString(R.string.api_password)));

		String json = null;
		try {

			// The null cache directory and Long.MIN_VALUE are the same pair every post, put and
			// delete call here passes to HttpCommon. Cached reads pass the activity cache
			// directory and a resource cache time instead.
			json = HttpCommon.request(context, url, null, Long.MIN_VALUE, "post", postParams);

		} catch (SocketTimeoutException e) {
			AppCommon.showDefaultToast(context);
		}

		Gson gson = new GsonBuilder().create();

		// The parsed reply is stored as it is. After a timeout json is null and Gson returns null
		// for it, so the stored token is cleared. The next getAuthToken call then requests a fresh
		// token.
		AppCommon.getVodApplication(context).setTokenUser(gson.fromJson(json, TokenUser.class));
	}

	/**
	 * Posts the token, user, profile user id and format to the profile path and parses the reply
	 * into DadosUsuario. It returns null when no token could be obtained or when no reply arrived.
	 */
	public static DadosUsuario getNewProfileData(Activity activity, long vodUser) throws NullPointerException, UnknownHostException {
		Resources res = activity.getResources();
		// The token is fetched before the URL is built. Its null check below decides whether any
		// request is made at all.
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
				+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_usuarios_perfil);

		if (tokenUser != null) {

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			// The long user id is turned into text by concatenation, for example 42 becomes "42".
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("formato", "json"));

			String json = null;
			try {

				// This is a post to the same profile URL that setNewProfileData updates with put.
				// The HTTP method decides whether the profile is read or written.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				// Gson maps the reply onto DadosUsuario. A null reply gives null, and malformed
				// JSON throws a runtime exception to the caller.
				return gson.fromJson(json, DadosUsuario.class);
			}
		}

		return null;
	}

	/**
	 * Returns the live endpoint's reply as raw JSON text without parsing it, so the caller has to
	 * interpret it. The result is null when no token is available or the request timed out.
	 */
	public static String getAoVivo(Context context) throws NullPointerException, UnknownHostException {
		Resources res = context.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(context);

		String json = null;

		if (tokenUser != null) {

			// Token, user and format travel in the query string. No cache directory is passed, so
			// this read uses HttpCommon's two-argument form.
			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_aovivo_path) + "?token=" + tokenUser.getToken() + "&user=" + tokenUser.getUser()
					+ "&formato=json";

			try {

				json = HttpCommon.request(context, url);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(context);
			}
		}

		// json is still null here when the token was missing, because the request block was
		// skipped.
		return json;

	}

	/**
	 * Sends the edited profile fields with put to the same profile path that getNewProfileData
	 * reads. The server's success flag is returned as an ApiSuccessCheck, or null when no token or
	 * no reply was available.
	 */
	public static ApiSuccessCheck setNewProfileData(Activity activity, long vodUser, String nome, String email, String facebook_key,
													String twitter_key, String twitter_secret) throws NullPointerException, UnknownHostException, RuntimeException {
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
				+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_usuarios_perfil);

		if (tokenUser != null) {

			ArrayList<NameValuePair> putParams = new ArrayList<NameValuePair>();

			putParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			putParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			putParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			putParams.add(new BasicNameValuePair("nome", nome));
			putParams.add(new BasicNameValuePair("email", email));
			putParams.add(new BasicNameValuePair("facebook_key", facebook_key));
			putParams.add(new BasicNameValuePair("twitter_key", twitter_key));
			putParams.add(new BasicNameValuePair("twitter_secret", twitter_secret));

			String json = null;
			try {

				// Every field is sent even when its value is null. Which values the server accepts
				// is left to the server.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", putParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Convenience overload that always builds the URL from key and id, by passing a null facet
	 * URL.
	 */
	public static Midias getMidias(Activity activity, String key, String id, int page) throws NullPointerException, UnknownHostException,
			RuntimeException {
		return getMidias(activity, key, id, null, page);
	}

	/**
	 * Loads one page of media. It returns null only when activity is null, and an empty Midias
	 * when no token could be obtained, so callers can tell the two cases apart. Otherwise it
	 * returns the parsed reply, which is null after a timeout. The reply is read through the
	 * activity cache directory with the shared cache time.
	 */
	public static Midias getMidias(Activity activity, String key, String id, String urlToFacet, int page) throws NullPointerException,
			UnknownHostException, RuntimeException {
		if (activity != null) {
			String cacheDir = activity.getCacheDir().getPath();

			TokenUser tokenUser = ApiClient.getAuthToken(activity);
			Resources res = activity.getResources();

			if (tokenUser != null) {

				// The integer resource is widened to long to match HttpCommon's cache-time
				// parameter.
				long cacheTime = res.getInteger(R.integer.cache_time);
				String url;

				// Without a facet URL the request is built here. Page number and page size come
				// from the argument and the quantidade_midias resource.
				if (urlToFacet == null) {
					url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
							+ res.getString(R.string.api_midias_path) + "?token=" + tokenUser.getToken() + "&user=" + tokenUser.getUser()
							+ "&pagina=" + page + "&quantidade=" + res.getInteger(R.integer.quantidade_midias) + "&formato=json";

					// Only the empty string skips this step. key is appended verbatim, so it must
					// already begin with its own "&" and parameter name. Whenever a key is
					// present, the category ordering from resources is added as well.
					if (!"".equals(key)) {
						url += key;
						url += "&ordem=" + res.getString(R.string.order_midia_categoria);
					}

					// The id is added as its own parameter only when it is not the empty string.
					if (!"".equals(id)) {
						url += "&id=" + id;
					}
				} else {
					// A facet URL is reused for paging by swapping its first-page marker for the
					// requested page. For example "...&pagina=1&..." with page 3 becomes
					// "...&pagina=3&...". The rest of the facet URL, including its token, is sent
					// unchanged.
					url = urlToFacet.replace("pagina=1", "pagina=" + page);
				}

				String json = null;
				try {

					// This is a cached read: the cache directory and cache time from resources go
					// with the URL.
					json = HttpCommon.request(activity, url, cacheDir, cacheTime);

				} catch (SocketTimeoutException e) {
					AppCommon.showDefaultToast(activity);
				}
				Gson gson = new GsonBuilder().create();

				if (gson != null) {
					return gson.fromJson(json, Midias.class);
				}
			}
			// This is reached only when no token could be obtained. It returns an empty object
			// instead of null.
			return new Midias();
		}
		// This is reached only when activity is null.
		return null;
	}

	/**
	 * Método para consultar a API e obter a lista de mídias relacionadas a uma mídia.
	 * 
	 * @param activity - atividade que está chamando-o para ser usada, por exemplo, para obter o cacheDir e
	 *            disparar os avisos de erro.
	 * @param id - a mídia associada.
	 * @return Objeto contendo a lista de mídias e metadados (página, quantidade...)
	 */
	public static Midias getMidiasRelacionadas(Activity activity, String id) throws NullPointerException, UnknownHostException,
			RuntimeException {
		// Unlike getMidias, activity is not checked for null, so a null activity throws a
		// NullPointerException here.
		String cacheDir = activity.getCacheDir().getPath();

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			long cacheTime = res.getInteger(R.integer.cache_time);

			// The related-media request always asks for 20 items and has no page parameter. The
			// media id goes in the query string.
			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_midias_path) + res.getString(R.string.api_midias_relacionadas_path) + "?token="
					+ tokenUser.getToken() + "&user=" + tokenUser.getUser() + "&id=" + id + "&quantidade=" + "20" + "&formato=json";

			String json = null;
			try {

				json = HttpCommon.request(activity, url, cacheDir, cacheTime);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Midias.class);
			}
		}

		return null;
	}

	/**
	 * Método para consultar a API e obter a lista de categorias.
	 * 
	 * @param activity - atividade que está chamando-o para ser usada, por exemplo, para obter o cacheDir e
	 *            disparar os avisos de erro.
	 * @return Objeto contendo a lista de categorias
	 */
	public static Categorias getCategorias(Activity activity, String paiKey, String natureza) throws NullPointerException, UnknownHostException,
			RuntimeException {

		// Reads the category list through the cache, optionally filtered by parent key and nature.
		// It returns null when no token is available.
		String cacheDir = activity.getCacheDir().getPath();

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			long cacheTime = res.getInteger(R.integer.cache_time);

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_categorias_path) + "?token=" + tokenUser.getToken() + "&user=" + tokenUser.getUser()
					+ "&formato=json";

			// Each filter is added only when it is not the empty string, so passing "" for both
			// lists every category.
			if (!"".equals(paiKey)) {
				url += "&pai_key=" + paiKey;
			}

			// The nature filter is independent of the parent key, so either one can be used on its
			// own.
			if (!"".equals(natureza)) {
				url += "&natureza=" + natureza;
			}

			String json = null;
			try {

				json = HttpCommon.request(activity, url, cacheDir, cacheTime);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Categorias.class);
			}

		}
		return null;
	}

	/**
	 * Queries the media search path with quantidade=1 and maps the reply onto Filtros. Only a
	 * single media item is requested, while the reply is parsed as a filter object. The reply is
	 * cached, and the parent key and nature filters work as in getCategorias.
	 */
	public static Filtros getFiltros(Activity activity, String paiKey, String natureza) throws NullPointerException, UnknownHostException,
			RuntimeException {

		String cacheDir = activity.getCacheDir().getPath();

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			long cacheTime = res.getInteger(R.integer.cache_time);

			// The search path is appended after the media path, the same base that search uses.
			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_midias_path) + res.getString(R.string.api_search_path) + "?token=" + tokenUser.getToken()
					+ "&user=" + tokenUser.getUser() + "&formato=json" + "&quantidade=1";

			if (!"".equals(paiKey)) {
				url += "&pai_key=" + paiKey;
			}

			if (!"".equals(natureza)) {
				url += "&natureza=" + natureza;
			}

			String json = null;
			try {

				json = HttpCommon.request(activity, url, cacheDir, cacheTime);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}
			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Filtros.class);
			}

		}
		return null;
	}

	/**
	 * Método para consultar a API e obter a lista de pessoas.
	 * 
	 * @param activity - atividade que está chamando-o para ser usada, por exemplo, para obter o cacheDir e
	 *            disparar os avisos de erro.
	 * @return Objeto contendo a lista de pessoas
	 */
	public static Pessoas getPessoas(Activity activity, String paiKey, String pessoa) throws NullPointerException, UnknownHostException,
			RuntimeException {

		// A null activity throws a NullPointerException here, before any token is requested.
		String cacheDir = activity.getCacheDir().getPath();

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			long cacheTime = res.getInteger(R.integer.cache_time);

			// The people list is requested with a fixed size of 1200 and no page parameter.
			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_pessoas_path) + "?token=" + tokenUser.getToken() + "&quantidade=1200" + "&user="
					+ tokenUser.getUser() + "&formato=json";

			if (!"".equals(paiKey)) {
				url += "&pai_key=" + paiKey;
			}

			// The pessoa argument is sent under the natureza parameter name, and only when it is
			// not the empty string.
			if (!"".equals(pessoa)) {
				url += "&natureza=" + pessoa;
			}

			String json = null;
			try {

				json = HttpCommon.request(activity, url, cacheDir, cacheTime);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}
			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Pessoas.class);
			}

		}
		return null;
	}

	/**
	 * Reads the home highlights through the cache and returns null when no token is available.
	 */
	public static Destaques getDestaques(Activity activity) throws NullPointerException, UnknownHostException, RuntimeException {

		String cacheDir = activity.getCacheDir().getPath();

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			// Highlights use their own cache time resource, cache_time_destaques, instead of the
			// shared cache_time.
			long cacheTime = res.getInteger(R.integer.cache_time_destaques);

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_destaque_principal_home_path) + "?token=" + tokenUser.getToken() + "&user="
					+ tokenUser.getUser() + "&formato=json";

			String json = null;
			try {

				json = HttpCommon.request(activity, url, cacheDir, cacheTime);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Destaques.class);
			}

		}

		return null;
	}

	/**
	 * Requests a URL supplied entirely by the caller and parses the reply into Usuario. No token
	 * is fetched or added here, so the caller's URL must carry every parameter the server needs.
	 */
	public static Usuario login(Activity activity, String url) throws NullPointerException, UnknownHostException, RuntimeException {

		String json = null;
		try {

			json = HttpCommon.request(activity, url);

		} catch (SocketTimeoutException e) {
			AppCommon.showDefaultToast(activity);
		}

		Gson gson = new GsonBuilder().create();

		// After a timeout json is null, so the result is null as well.
		return gson != null ? gson.fromJson(json, Usuario.class) : null;
	}

	/**
	 * Reads the info endpoint with the token in the query string, without the cache.
	 */
	public static Info getInfo(Activity activity) throws NullPointerException, UnknownHostException, RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_info_path) + "?token=" + tokenUser.getToken() + "&user=" + tokenUser.getUser() + "&formato=json";

			String json = null;
			try {

				// No cache directory or cache time is passed, so this uses the same two-argument
				// request form as getAoVivo.
				json = HttpCommon.request(activity, url);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Info.class);
			}

		}

		return null;
	}

	/**
	 * Posts the media id and user id to the user progress path and parses the reply as Progress.
	 * deleteProgress sends the same parameters to the same URL using delete.
	 */
	public static Progress buscaProgresso(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException,
			RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_usuarios_progresso_path);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("midia_id", midiaId));
			postParams.add(new BasicNameValuePair("formato", "json"));

			String json = null;
			try {

				// Here post reads the stored progress. getAssistidos lists all progress entries
				// with a query-string read of the same path.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Progress.class);
			}
		}

		return null;
	}

	/**
	 * Removes the progress entry for one media item and user by sending delete with the same body
	 * as buscaProgresso. It returns the server's success flag, or null.
	 */
	public static ApiSuccessCheck deleteProgress(Activity activity, String midiaId, long vodUser) throws NullPointerException,
			UnknownHostException, RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_usuarios_progresso_path);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("midia_id", midiaId));
			postParams.add(new BasicNameValuePair("formato", "json"));

			String json = null;
			try {

				// The HTTP method alone separates this call from buscaProgresso.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "delete", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			final Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Lists the media the user has progress on by reading the progress path with token, user and
	 * user id in the query string. The result variable starts as null and stays null when there is
	 * no token or no reply.
	 */
	public static ProgressMidias getAssistidos(Activity activity, long vodUser) throws NullPointerException, UnknownHostException,
			RuntimeException {

		ProgressMidias midias = null;
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_usuarios_progresso_path) + "?token=" + tokenUser.getToken() + "&user=" + tokenUser.getUser()
					+ "&usuario_id=" + vodUser + "&formato=json";

			String json = null;
			try {

				// The null cache directory and Long.MIN_VALUE are passed even though this is a
				// read, the same pair the writes use.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				midias = gson.fromJson(json, ProgressMidias.class);
			}

		}

		return midias;
	}

	/**
	 * Lists the user's favourites by reading the favourites path with a query string. It returns
	 * null when no token or no reply is available.
	 */
	public static Midias getFavoritos(Activity activity, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {

		Midias midias = null;

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_midias_favoritos_path) + "?token=" + tokenUser.getToken() + "&user=" + tokenUser.getUser()
					+ "&usuario_id=" + vodUser + "&formato=json";

			String json = null;
			try {

				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				midias = gson.fromJson(json, Midias.class);
			}
		}

		return midias;
	}

	/**
	 * Posts the media id and user id to the favourites path. The reply is read as an
	 * ApiSuccessCheck, whose flag is the server's answer for this media item. setFavorito and
	 * deleteFavorito send the same body with put and delete.
	 */
	public static ApiSuccessCheck checkFavorito(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException,
			RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_midias_favoritos_path);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("midia_id", midiaId));
			postParams.add(new BasicNameValuePair("formato", "json"));

			String json = null;
			try {

				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Adds a favourite by sending put with the same parameters as checkFavorito.
	 */
	public static ApiSuccessCheck setFavorito(Activity activity, String midiaId, long vodUser) throws NullPointerException,
			UnknownHostException, RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_midias_favoritos_path);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("midia_id", midiaId));
			postParams.add(new BasicNameValuePair("formato", "json"));

			String json = null;
			try {

				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Removes a favourite by sending delete with the same parameters as checkFavorito and
	 * setFavorito.
	 */
	public static ApiSuccessCheck deleteFavorito(Activity activity, String midiaId, long vodUser) throws NullPointerException,
			UnknownHostException, RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_midias_path)
					+ res.getString(R.string.api_midias_favoritos_path);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("midia_id", midiaId));
			postParams.add(new BasicNameValuePair("formato", "json"));

			Log.d("user", "" + tokenUser.getUser());
			Log.d("usuario_id", "" + vodUser);
			Log.d("midia_id", "" + midiaId);
			Log.d("url", "" + url);

			String json = null;
			try {

				// The parameters are sent in the delete request's body, the same way
				// deleteProgress and deleteDispositivo send theirs.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "delete", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Reports playback to the validation path with put and returns the parsed PlaybackCheck.
	 * Long.MIN_VALUE acts as "absent" for the live id and the user id, and Double.MIN_VALUE acts
	 * as "absent" for progress. Each optional parameter is left out when its argument equals that
	 * marker.
	 */
	public static PlaybackCheck checkPlayback(Activity activity, String midiaId, long vodUser, double progresso, long idGloboVideos)
			throws NullPointerException, UnknownHostException, RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_playback_path) + res.getString(R.string.api_playback_validar_path);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("midia_id", midiaId));
			postParams.add(new BasicNameValuePair("formato", "json"));

			// The live media id is sent only when the caller passed a real value instead of
			// Long.MIN_VALUE.
			if (idGloboVideos != Long.MIN_VALUE) {
				postParams.add(new BasicNameValuePair("midia_aovivo_id", idGloboVideos + ""));
			}

			// Verifica se o cliente está autentificado
			if (vodUser != Long.MIN_VALUE) {
				// The device uuid from AppCommon is sent only together with a user id. An
				// anonymous session sends neither.
				postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
				postParams.add(new BasicNameValuePair("duuid", AppCommon.getUuid(activity)));

				// Double.MIN_VALUE is the smallest positive double, not the most negative one. A
				// progress of 0.0 differs from it and is therefore still sent. Progress is also
				// sent only when a user id is present.
				if (progresso != Double.MIN_VALUE) {
					postParams.add(new BasicNameValuePair("progresso", progresso + ""));
					Log.d("Playback progresso", progresso + "");
				}
			}

			String json = null;
			try {

				// Validation uses put. startPlayback uses post on the playback path itself.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, PlaybackCheck.class);
			}
		}

		return null;
	}

	/**
	 * Starts playback by posting to the playback path with a trailing slash. It returns the parsed
	 * Playback, or null when no token or no reply is available. The media id, live id and user id
	 * follow the same Long.MIN_VALUE "absent" rule as checkPlayback.
	 */
	public static Playback startPlayback(Activity activity, String midiaId, long vodUser, long idGloboVideos) throws NullPointerException,
			UnknownHostException, RuntimeException {

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		// The URL is built before the token check. Its only use is inside the block below.
		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
				+ res.getString(R.string.api_playback_path) + "/";

		if (tokenUser != null) {

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));

			// midiaId is parsed only to compare it with the marker, so it must be numeric text. A
			// null or non-numeric value throws a NumberFormatException out of this method. The
			// text "-9223372036854775808" leaves the media id out.
			if (Long.parseLong(midiaId) != Long.MIN_VALUE) {
				postParams.add(new BasicNameValuePair("midia_id", midiaId));
				Log.d("Playback startPlayback midia_id", midiaId);
			}

			if (idGloboVideos != Long.MIN_VALUE) {
				postParams.add(new BasicNameValuePair("midia_aovivo_id", idGloboVideos + ""));
				Log.d("Playback startPlayback midia_aovivo_id", idGloboVideos + "");
			}

			// Verifica se o cliente está autentificado
			if (vodUser != Long.MIN_VALUE) {
				postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
				postParams.add(new BasicNameValuePair("duuid", AppCommon.getUuid(activity)));
			}
			// The format parameter is added last, after the optional ones, so it is always present
			// whichever branches ran.
			postParams.add(new BasicNameValuePair("formato", "json"));

			Log.d("Playback startPlayback user", "" + tokenUser.getUser());
			Log.d("Playback startPlayback usuario_id", vodUser + "");
			Log.d("Playback startPlayback duuid", "" + AppCommon.getUuid(activity));

			String json = null;
			try {

				// Every parameter list above is sent as the body of the post.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Playback.class);
			}
		}

		return null;
	}

	/**
	 * Posts the PIN together with the user id and device uuid to the parental-control path. It
	 * returns the server's success flag, or null when no token or no reply is available.
	 */
	public static ApiSuccessCheck checkControleParental(BaseActivity activity, long vodUser, String pin) throws NullPointerException,
			UnknownHostException, RuntimeException {
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
				+ res.getString(R.string.api_controle_parental_path);

		if (tokenUser != null) {

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", vodUser + ""));
			postParams.add(new BasicNameValuePair("pin", pin));
			// The device uuid comes from AppCommon, so the server receives the PIN tied to this
			// device.
			postParams.add(new BasicNameValuePair("duuid", AppCommon.getUuid(activity)));
			postParams.add(new BasicNameValuePair("formato", "json"));

			String json = null;
			try {

				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Full-text search over media, read through the cache, with page size from quantidade_midias
	 * and the page number from the caller. vodUser is not used in the request.
	 */
	public static Midias search(BaseActivity activity, long vodUser, String query, int page) throws NullPointerException,
			UnknownHostException, RuntimeException {

		String cacheDir = activity.getCacheDir().getPath();

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();

		if (tokenUser != null) {
			long cacheTime = res.getInteger(R.integer.cache_time);

			// The query text is inserted into the URL as it is given. Each distinct query and page
			// pair forms a distinct URL for HttpCommon.
			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_midias_path) + res.getString(R.string.api_search_path) + "?token=" + tokenUser.getToken()
					+ "&user=" + tokenUser.getUser() + "&quantidade=" + res.getInteger(R.integer.quantidade_midias) + "&pagina=" + page
					+ "&query=" + query + "&formato=json";

			String json = null;

			try {

				json = HttpCommon.request(activity, url, cacheDir, cacheTime);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Midias.class);
			}
		}

		return null;
	}

	/**
	 * Lists the user's devices by reading the devices path with a query string. The result starts
	 * as null and stays null when no token or no reply is available.
	 */
	public static Dispositivos getDispositivos(Activity activity, long vodUser) throws NullPointerException, UnknownHostException,
			RuntimeException {

		Dispositivos dispositivos = null;
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_usuarios_dispositivos) + "?token="
					+ tokenUser.getToken() + "&user=" + tokenUser.getUser() + "&usuario_id=" + vodUser + "&formato=json";

			// Creating Gson before the request has no effect on the order of work. Parsing still
			// happens after the reply arrives.
			Gson gson = new GsonBuilder().create();

			String json = null;
			try {

				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			if (gson != null) {
				dispositivos = gson.fromJson(json, Dispositivos.class);
			}
		}
		return dispositivos;
	}

	/**
	 * Posts the user id and a device uuid to the devices path and parses the reply as a single
	 * Dispositivo. Unlike the other writes, this body carries no formato parameter.
	 */
	public static Dispositivo getDispositivo(Activity activity, long vodUser, String uuid) throws NullPointerException, UnknownHostException,
			RuntimeException {

		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
				+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_usuarios_dispositivos);

		if (tokenUser != null) {

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", "" + vodUser));
			// The uuid is passed in by the caller instead of being read from AppCommon, so it can
			// name a device other than this one.
			postParams.add(new BasicNameValuePair("uuid", uuid));

			String json = null;
			try {

				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, Dispositivo.class);
			}
		}

		return null;

	}

	/**
	 * Sends put to the devices path with the user id, a display name and the device uuid, and
	 * returns the server's success flag, or null.
	 */
	public static ApiSuccessCheck setDispositivo(Activity activity, long vodUser, String nome, String uuid) throws NullPointerException,
			UnknownHostException, RuntimeException {

		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
				+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_usuarios_dispositivos);

		if (tokenUser != null) {

			ArrayList<NameValuePair> putParams = new ArrayList<NameValuePair>();
			putParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			putParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			putParams.add(new BasicNameValuePair("usuario_id", "" + vodUser));
			putParams.add(new BasicNameValuePair("nome", nome));
			putParams.add(new BasicNameValuePair("uuid", uuid));

			String json = null;
			try {

				// The HTTP method distinguishes this update from getDispositivo's post and
				// deleteDispositivo's delete, since all three share one URL.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", putParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;
	}

	/**
	 * Sends delete to the devices path for the given uuid and user, and returns the server's
	 * success flag. It returns null when no token or no reply is available.
	 */
	public static ApiSuccessCheck deleteDispositivo(Activity activity, long vodUser, String uuid) throws NullPointerException,
			UnknownHostException, RuntimeException {

		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);

		if (tokenUser != null) {

			String url = res.getString(R.string.api_url) + res.getString(R.string.app_name_slug) + res.getString(R.string.api_base_path)
					+ res.getString(R.string.api_usuarios_path) + res.getString(R.string.api_usuarios_dispositivos);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
			postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
			postParams.add(new BasicNameValuePair("usuario_id", "" + vodUser));
			postParams.add(new BasicNameValuePair("uuid", uuid));

			String json = null;
			try {

				// The uuid and user id travel in the delete request's body, not in the URL.
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "delete", postParams);

			} catch (SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}

			Gson gson = new GsonBuilder().create();

			if (gson != null) {
				return gson.fromJson(json, ApiSuccessCheck.class);
			}
		}

		return null;

	}

}
