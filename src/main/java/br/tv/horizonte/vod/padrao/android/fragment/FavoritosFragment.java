/*
 * Lists a user's saved media and lets checked items be deleted. onCreate tracks pathGa, reads
 * vodUser from the application's user and starts a FavoritosTask, and a FavoritosReceiver for
 * FavoritosTask.INTENT is registered while the fragment is resumed. updateFavoritos copies the
 * Midias into the midias list behind a FavoritosAssistindoAdapter. mostrarDialogDelete builds a
 * comma-separated id string from the checked rows, confirms with a dialog, and deletes on a
 * background thread. It then removes the items on the UI thread, fetches the list again to switch
 * to an empty-state layout when nothing is left, and reports the outcome through a Handler toast.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.FavoritosActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.FavoritosReceiver;
import br.tv.horizonte.vod.padrao.android.task.FavoritosTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class FavoritosFragment extends BaseFragment {
	private BroadcastReceiver favoritosReceiver = new FavoritosReceiver(this);
	private BaseActivity activity = null;
	private ListView listView = null;
	// The list the adapter displays; item positions index into it, and it shrinks after a
	// successful delete.
	private ArrayList<Midia> midias = new ArrayList<Midia>();
	private Midias favoritos = null;
	// Long.MIN_VALUE until onCreate reads it from the application's user; every fetch and delete
	// passes it.
	private long vodUser = Long.MIN_VALUE;
	private Midia midia = null;
	// Comma-separated ids of the checked media; ids 7 and 9 give "7,9".
	private String toDelete = "";
	// Used as the tracking path and as the prefix of each item's pathSlug extra.
	private String pathGa =  "assistir-mais-tarde";
	// Rebuilt on each call to mostrarDialogDelete and read by the background delete and its UI
	// runnable.
	private ArrayList<Midia> midiasToDelete = null;

	public FavoritosFragment newInstance(String someText) {
		return new FavoritosFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();

		HttpCommon.checkConnection(activity);

		if (null != activity && !activity.isFinishing()) {
			activity.showLoading();
		}

		AppCommon.getVodApplication(activity).trackView(pathGa);

		vodUser = AppCommon.getVodApplication(activity).getUsuario()
				.getVodUser();

		new FavoritosTask(activity, vodUser).execute();

	}

	// Appends to midias rather than replacing its contents, and the adapter holds that same list.
	public void updateFavoritos(Midias favoritos) {

		this.favoritos = favoritos;
		listView = (ListView) activity.findViewById(R.id.listViewFavoritosAssistidos);

		Iterator<Midia> iter = this.favoritos.getMidias().iterator();

		while (iter.hasNext()) {
			Midia midia = iter.next();
			midias.add(midia);
		}
		
		if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
			listView.setAdapter(new FavoritosAssistindoAdapter(FavoritosFragment.this, R.layout.item_favorito_assistindo, midias, vodUser));
		}else{
			listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo_card, midias, vodUser));
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
				if (HttpCommon.checkConnection(getActivity())) {
					// the adapter shows the midias list, which shrinks on delete
					Midia favorito = midias.get(position);
					// Media whose getVigente is false do not open.
					if (!favorito.getVigente()) {
						return;
					}

					Intent intent = new Intent(getActivity(),MetadadosActivity.class);
					intent.putExtra("midia", favorito);
					// With a slug of abc this gives assistir-mais-tarde/abc.
					intent.putExtra("pathSlug", pathGa + "/"+ favorito.getSlug());
					startActivity(intent);
				}
			}
		});
	}

	
	// Every scanned checkbox is hidden, checked or not, before the dialog appears.
	public void mostrarDialogDelete() {
		toDelete = "";
		midiasToDelete = new ArrayList<Midia>();
		
		// Only rows that are currently laid out are scanned; a row's adapter position is the first
		// visible position plus its child index.
		for (int index = 0; index < listView.getChildCount(); index++) {
			CheckBox cb = (CheckBox) listView.getChildAt(index).findViewById(R.id.check);

			if (cb != null) {

				// Reads from the adapter, not midias, using the row's absolute position.
				midia = ((FavoritosAssistindoAdapter) listView.getAdapter()).getItem(listView.getFirstVisiblePosition() + index);

				// Checked rows count only while FavoritosActivity.isadded is false.
				if (cb.isChecked() && FavoritosActivity.isadded == false) {
					midiasToDelete.add(midia);
					// The first id is written bare and each later one gets a leading comma.
					if(!toDelete.equals("")){
						toDelete += "," + midia.getId();	
					}
					else{
						toDelete += midia.getId();
					}
				}
				cb.setVisibility(View.GONE);
			}
		}

		Log.d("Midias a deletar", midiasToDelete.size() + "");

		// A Handler built with no Looper argument binds to the looper of the thread calling this
		// method, so the toast runs there even though the message is sent from the background
		// runnable. arg1 carries the icon and obj the text.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AppCommon.showToast(activity, msg.arg1, (String) msg.obj);
			}
		};

		if (midiasToDelete.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// More than one item gets the plural text; a single item's label is placed between the
			// two singular strings.
			if (midiasToDelete.size() > 1) {
				builder.setMessage(activity.getResources().getString(
						R.string.favorito_assistindo_dialog_titulo_1_plural)
						+ " itens?");
			} else {
				builder.setMessage(activity.getResources().getString(
						R.string.favorito_assistindo_dialog_titulo_1)
						+ " "
						+ midiasToDelete.get(0).getLabel()
						+ " "
						+ activity.getResources().getString(
								R.string.favorito_assistindo_dialog_titulo_2));
			}
			builder.setPositiveButton(
					R.string.favorito_assistindo_dialog_excluir,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AppCommon
									.performOnBackgroundThread(new Runnable() {
										@Override
										public void run() {
											// Without a connection nothing is sent and no toast
											// follows.
											if (HttpCommon
													.checkConnection(activity)) {
												// If deleteFavorito throws UnknownHostException,
												// this fresh object stands in and its getSucesso
												// picks the toast; a null return sends no toast.
												ApiSuccessCheck deleteFavorito = new ApiSuccessCheck();
												try {
													deleteFavorito = ApiClient
															.deleteFavorito(
																	activity,
																	"" + toDelete,
																	vodUser);
												} catch (UnknownHostException e1) {
													e1.printStackTrace();
												}
												Message msg = new Message();

												if (deleteFavorito != null) {
													if (deleteFavorito
															.getSucesso()) {

														activity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																// The list the adapter shows changes here, on the UI thread, right
																// before the adapter is notified.
																for (Midia midia : midiasToDelete) {
																	midias.remove(midia);
																}
																((FavoritosAssistindoAdapter) listView.getAdapter()).notifyDataSetChanged();
															}
														});

														// The list is fetched again to learn whether
														// anything remains; if it is empty, the whole
														// activity content is replaced by the empty-media
														// layout.
														Midias favoritos = null;
														
														try {
															favoritos = ApiClient.getFavoritos(activity, vodUser);
															if(favoritos.getMidias().size() == 0){

																activity.runOnUiThread(new Runnable() {
																	
																	@Override
																	public void run() {
																		
																		activity.setContentView(R.layout.msg_empty_media);
																		
																		// metodo de verificacao se o elemento é nulo para setar o texto caso nao seja nulo
																		TextView textViewMidiaEmpty = (TextView)activity.findViewById(R.id.textViewMidiaEmpty);
																		if( textViewMidiaEmpty != null){
																			textViewMidiaEmpty.setText(activity.getResources().getString(R.string.texto_media_empty_favorito));
																			activity.findViewById(R.id.textViewMidiaEmpty).setVisibility(View.VISIBLE);
																		}
																	}
																});

															}
														} catch (UnknownHostException e) {
															e.printStackTrace();
														} catch (Resources.NotFoundException e) {
															e.printStackTrace();
														}
														
														// On success the btn_check icon is used; the text is
														// the plural form for several items or the
														// capitalized label for one.
														msg.arg1 = R.drawable.btn_check;

														if (midiasToDelete.size() > 1) {
															msg.obj = "Itens "
																	+ activity.getResources().getString(R.string.favorito_dialog_excluido_sucesso_plural);
														} else if (midiasToDelete.size() == 1) {
															msg.obj = ApiCommon.capitalize(midiasToDelete.get(0).getLabel()) + " "
																			+ activity.getResources().getString(R.string.favorito_dialog_excluido_sucesso);
														}
														mHandler.sendMessage(msg);
													} else {
														// On failure the btn_alert icon is used; a single
														// label is capitalized and then lowercased with the
														// default locale.
														msg.arg1 = R.drawable.btn_alert;
														if (midiasToDelete.size() > 1) {
															msg.obj = activity
																	.getResources()
																	.getString(
																			R.string.favorito_assistindo_dialog_excluido_falha_1_plural)
																	+ " itens "
																	+ activity
																			.getResources()
																			.getString(
																					R.string.favorito_assistindo_dialog_excluido_falha_2);

														} else if (midiasToDelete
																.size() == 1) {
															msg.obj = activity
																	.getResources()
																	.getString(
																			R.string.favorito_assistindo_dialog_excluido_falha_1)
																	+ " "
																	+ ApiCommon.capitalize(
																					midiasToDelete
																							.get(0)
																							.getLabel())
																			.toLowerCase(
																					Locale.getDefault())
																	+ " "
																	+ activity
																			.getResources()
																			.getString(
																					R.string.favorito_assistindo_dialog_excluido_falha_2);
														}
														mHandler.sendMessage(msg);
													}
												}
											}
										}
									});
						}
					});
			
			builder.setNegativeButton(
					R.string.favorito_assistindo_dialog_cancelar,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			builder.create().show();

		} else {
			// With nothing checked, only an informational dialog is shown and nothing is deleted.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getResources().getString(
					R.string.favorito_assistindo_dialog_nao_selecionado));
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// onPause has usually unregistered the receiver already, so the exception raised here
			// is ignored.
			getActivity().unregisterReceiver(favoritosReceiver);
		} catch (Exception e) {
			// exception is ok
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter favoritosTaskIntentFilter = new IntentFilter();
		favoritosTaskIntentFilter.addAction(FavoritosTask.INTENT);
		// Registered on the activity while the fragment is resumed; onPause and onDestroy
		// unregister it.
		activity.registerReceiver(favoritosReceiver, favoritosTaskIntentFilter);
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(favoritosReceiver);
		} catch (Exception e) {
			// receiver may already be unregistered
		}
		super.onPause();
	}

}
