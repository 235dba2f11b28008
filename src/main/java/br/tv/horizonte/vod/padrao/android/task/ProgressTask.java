package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Progress;

import com.actionbarsherlock.app.SherlockFragment;

import java.net.UnknownHostException;

/**
 * Fetches a media item's viewing progress and refreshes one of two progress bars. The constructor
 * used decides which: the metadata fragment, or a row in the Favoritos/Assistindo listing.
 */
public class ProgressTask extends AsyncTask<Void, Void, Progress> {

	public static String INTENT = "PROGRESS_TASK_INTENT";

	private MetadadosFragment metadadosFragment = null;
	private FavoritosAssistindoAdapter favoritosAssistindoAdapter = null;
	private Boolean isListagem = false;
	private Activity activity = null;
	private View view = null;
	private Midia midia = null;
	private long vodUser = Long.MIN_VALUE;

	/**
	 * Atualiza o Progress Bar de acordo com a midia selecionada no
	 * metadadosFragement
	 * 
	 * @param metadadosFragment
	 * @param midia
	 * @param vodUser
	 */
	public ProgressTask(MetadadosFragment metadadosFragment, Midia midia,
			long vodUser) {

		super();

		this.metadadosFragment = metadadosFragment;
		// This is null if the fragment is detached at construction. onPostExecute then does
		// nothing.
		this.activity = metadadosFragment.getActivity();
		this.midia = midia;
		this.vodUser = vodUser;
	}

	/**
	 * Atualiza o Progress Bar de acordo com a midia referenciada passada por
	 * parametro em uma listagem, seja na Tab Favoritos ou na Tab Assistindo
	 * 
	 * @param fragment
	 * @param favoritosAssistindoAdapter
	 * @param view
	 * @param midia
	 * @param vodUser
	 * @param isListagem
	 */
	public ProgressTask(SherlockFragment fragment,
			FavoritosAssistindoAdapter favoritosAssistindoAdapter, View view,
			Midia midia, long vodUser, Boolean isListagem) {

		super();

		this.favoritosAssistindoAdapter = favoritosAssistindoAdapter;
		this.activity = fragment.getActivity();
		// The first constructor leaves isListagem false and the second leaves metadadosFragment
		// null. The branch in onPostExecute depends on this.
		this.isListagem = isListagem;
		this.view = view;
		this.midia = midia;
		this.vodUser = vodUser;

	}

	@Override
	protected Progress doInBackground(Void... params) {

		Progress progress;

		try {

			progress = ApiClient.buscaProgresso(activity, "" + midia.getId(),
					vodUser);

			// The listing branch reads progress from midia rather than from the result, so it must
			// be stored here. On an unknown host midia keeps its old progress.
			midia.setProgress(progress);

		} catch (UnknownHostException e) {

			e.printStackTrace();
			
			progress = new Progress();
		}

		return progress;
	}

	@Override
	protected void onPostExecute(Progress progress) {

		// R.bool.exibe_progress_bar switches all progress updates off when false.
		if (this.activity != null
				&& this.activity.getResources() != null
				&& activity.getResources()
						.getBoolean(R.bool.exibe_progress_bar)) {

			if (isListagem) {

				favoritosAssistindoAdapter.updateProgressBar(view, midia);

			} else {

				// The fragment may have detached while the request ran. Only a successful progress
				// is applied here, whereas the listing branch updates regardless.
				if (metadadosFragment != null
						&& metadadosFragment.getActivity() != null && progress != null
						&& progress.getSucesso()) {

					metadadosFragment.updateProgressBar(progress);
				}
			}
		}
	}
}
