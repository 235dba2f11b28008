/*
 * Loads the user's watched-media progress off the UI thread, refreshing the application's info
 * object first. It then either replaces the activity's layout with an empty-list message or
 * broadcasts the list inside the app.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;

import java.net.UnknownHostException;

public class AssistidosTask extends AsyncTask<Void, Void, ProgressMidias>  {
	public static String INTENT = "ASSISTIDOS_TASK_INTENT";
	private BaseActivity activity = null;
	private long vodUser = Long.MIN_VALUE;
	
	public AssistidosTask(BaseActivity activity, long vodUser) {
		super();
		this.activity = activity;
		this.vodUser = vodUser;
	}

	@Override
	protected ProgressMidias doInBackground(Void... params) {
		ProgressMidias assistidos = null;
		try {
			// The info refresh runs before the watched list is fetched, and an unknown-host
			// failure in either skips the rest of the try.
			AppCommon.getVodApplication(activity).setInfo(ApiClient.getInfo(activity));
			assistidos = ApiClient.getAssistidos(activity, vodUser);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// The empty object then goes through the same empty check in onPostExecute.
			assistidos = new ProgressMidias();
		}
		
		return assistidos;
	}

	
	@Override
	protected void onPostExecute(ProgressMidias assistidos) {
		// A null result does nothing, and the loading indicator stays visible.
		if (assistidos != null) {	
								
			// A null or empty list replaces the whole activity layout with the empty-media
			// message, and no broadcast is sent.
			if (assistidos.getProgressMidias() == null || assistidos.getProgressMidias().isEmpty()) {
				activity.dismissLoading();
				activity.setContentView(R.layout.msg_empty_media);
				TextView textViewMidiaEmpty = (TextView) activity.findViewById(R.id.textViewMidiaEmpty);
				textViewMidiaEmpty.setText(activity
						.getResources()
						.getString(R.string.texto_media_empty_assistido));
				activity.findViewById(R.id.textViewMidiaEmpty).setVisibility(
						View.VISIBLE);

				activity.getPublicidade();			
				
			} else {
				Intent serverIntent = new Intent(AssistidosTask.INTENT);
				serverIntent.setPackage(activity.getPackageName());
				serverIntent.putExtra("assistidos", assistidos);
				activity.sendBroadcast(serverIntent);
				super.onPostExecute(assistidos);			
			}
		}
	}
}
