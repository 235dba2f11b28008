package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;

import java.net.UnknownHostException;

/**
 * Task para alteração dos dados de usuário logado.
 * 
 */
public class ChangeUserDataTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

	public static String INTENT = "CHANGE_USER_DATA_TASK_INTENT";

	DadosUsuario dadosUsuario; // dados do usuário da aplicação
	private Activity activity = null; // atividade acionada
	private long vodUser = Long.MIN_VALUE; // usuário (vod)
	private String nome; // nome
	private String email; // email
	private String facebook_key; // id no Facebook, se houver
	private String twitter_key; // token do Twitter, se houver
	private String twitter_secret; // token do Twitter, se houver

	/**
	 * Construtor do Task.
	 * 
	 * @param activity
	 *            atividade
	 * @param vodUser
	 *            usuário (vod)
	 * @param nome
	 *            nome
	 * @param email
	 *            email
	 * @param facebook_key
	 *            id no Facebook, se houver
	 * @param twitter_key
	 *            token do Twitter, se houver
	 * @param twitter_secret
	 *            token do Twitter, se houver
	 */
	public ChangeUserDataTask(Activity activity, long vodUser, String nome,
			String email, String facebook_key, String twitter_key, String twitter_secret) {
		super();
		this.activity = activity;
		this.vodUser = vodUser;
		this.nome = nome;
		this.email = email;
		this.facebook_key = facebook_key;
		this.twitter_key = twitter_key;
		this.twitter_secret = twitter_secret;
	}

	@Override
	protected ApiSuccessCheck doInBackground(Void... params) {
		ApiSuccessCheck apiSuccessCheck = null;
		try {
			apiSuccessCheck = ApiClient.setNewProfileData(activity, vodUser, nome,
					email, facebook_key, twitter_key, twitter_secret);
			// Cached user data is changed only when the server reports success, so a failed call
			// leaves the local profile as it was.
			if(apiSuccessCheck.getSucesso()){
				dadosUsuario = AppCommon.getVodApplication(activity).getDadosUsuario();
				dadosUsuario.setEmail(email);
				dadosUsuario.setNome(nome);
				dadosUsuario.setFacebook(facebook_key);
				// The Twitter value receives the secret first and the key second.
				dadosUsuario.setTwitter(dadosUsuario.new Twitter(twitter_secret, twitter_key));
			}
		} catch (UnknownHostException e) {
			// caso ocorra algum erro de acesso à API, apenas exiba o erro no
			// stack de log
			e.printStackTrace();
			// On unknown host an empty ApiSuccessCheck is returned instead of null.
			apiSuccessCheck = new ApiSuccessCheck();
		}
		return apiSuccessCheck;
	}

	/**
	 * No broadcast is sent for this task. The outcome shows only through the return value and the
	 * updated user data.
	 */
	@Override
	protected void onPostExecute(ApiSuccessCheck apiSuccessCheck) {
		super.onPostExecute(apiSuccessCheck);
	}
}
