/*
 * Shows the signed-in user's recently watched media and lets the user delete checked entries.
 * onCreate shows the loading state, records a view under pathGa, reads vodUser and starts
 * AssistidosTask; the receiver listens for AssistidosTask.INTENT only between onResume and
 * onPause. updateAssistidos fills midias, the list the adapter shows, and opens the details screen
 * on click. mostrarDialogDelete turns the checked rows into midiasToDelete and the comma-joined
 * toDelete, asks for confirmation, then deletes on a background thread. After a successful delete,
 * midias changes on the UI thread and a toast is posted through a Handler.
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
import br.tv.horizonte.vod.padrao.android.AssistidosActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.receiver.AssistidosReceiver;
import br.tv.horizonte.vod.padrao.android.task.AssistidosTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidia;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;

import java.net.UnknownHostException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class AssistidosFragment extends BaseFragment {

	/**
	 * Registered in onResume for AssistidosTask.INTENT and unregistered in both onPause and
	 * onDestroy.
	 */
	private BroadcastReceiver assistidosReceiver = new AssistidosReceiver(this);
	
	/**
	 * Set in onCreate and used by every later method, so onCreate must run before updateAssistidos
	 * or onResume.
	 */
	BaseActivity activity = null;
	
	ListView listView = null;
	
	/**
	 * Last ProgressMidias passed to updateAssistidos.
	 */
	private ProgressMidias assistidos = null;
	
	/**
	 * Backs the adapter; updateAssistidos appends to it without clearing, and a successful delete
	 * removes entries from it.
	 */
	private ArrayList<Midia> midias = new ArrayList<Midia>();
	
	/**
	 * Long.MIN_VALUE until onCreate reads the user id; the task and both API calls use it.
	 */
	private long vodUser = Long.MIN_VALUE;
	
	/**
	 * Comma-separated ids built by mostrarDialogDelete, e.g. ids 5 and 9 give "5,9".
	 */
	String toDelete = "";
	
	/**
	 * View-tracking path, also used as the prefix of the pathSlug extra.
	 */
	private String pathGa = "assistidos-recentemente";
	
	public static ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	/**
	 * Holds the item of the row the delete loop last read.
	 */
	private Midia midia = null;
	
	/**
	 * Rebuilt on each mostrarDialogDelete and read later by the background delete and its UI
	 * callbacks.
	 */
	ArrayList<Midia> midiasToDelete = null;

	public static AssistidosFragment newInstance(String title) {
		return new AssistidosFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getBaseActivity();
		
		HttpCommon.checkConnection(activity);
		
		// The loading state is shown only when a host activity exists and is not finishing.
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}
		
		AppCommon.getVodApplication(activity).trackView(pathGa);
		
		vodUser = AppCommon.getVodApplication(activity).getUsuario().getVodUser();
		
		// The result does not come back here; it arrives as an AssistidosTask.INTENT broadcast.
		new AssistidosTask(activity, vodUser).execute();
	}
	
	public void updateAssistidos(ProgressMidias assistidos) { 
		this.assistidos = assistidos;
		// The ListView is looked up on the host activity, so that layout must already be set.
		listView = (ListView) activity.findViewById(R.id.listViewFavoritosAssistidos);

		// alimentando array
		for (ProgressMidia progressMidia : assistidos.getProgressMidias()) {
			midias.add(progressMidia.getMidia());
		}
		
		// The string resource metadados_tipo picks the row layout: "thumb" uses
		// item_favorito_assistindo, and any other value uses the card layout.
		if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
			listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo, midias, vodUser));
		} else {
			listView.setAdapter(new FavoritosAssistindoAdapter(this, R.layout.item_favorito_assistindo_card, midias, vodUser));
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
				if (HttpCommon.checkConnection(getActivity())) {
					// The position is looked up in midias, the list the adapter shows.
					// Clicks do nothing offline, and only items whose getVigente is true open the
					// details screen.
					Midia assistido = midias.get(position);
					if (assistido.getVigente()) {
						Intent intent = new Intent(getActivity(), MetadadosActivity.class);
						intent.putExtra("midia", assistido);
						intent.putExtra("pathSlug", pathGa+"/"+assistido.getSlug());
						startActivity(intent);
					}

				}

			}
		});
	}
	
	@Override
	public void onDestroy() {
		try{
			// The receiver may already have been unregistered in onPause; unregisterReceiver then
			// throws IllegalArgumentException, which this catch swallows.
			getActivity().unregisterReceiver(assistidosReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter ifAssistidosTask = new IntentFilter();
		ifAssistidosTask.addAction(AssistidosTask.INTENT);
		// Registered on the same activity object that getActivity returns in onPause and
		// onDestroy.
		activity.registerReceiver(assistidosReceiver, ifAssistidosTask);
	}
	
	@Override
	public void onPause() {
		try{
			getActivity().unregisterReceiver(assistidosReceiver);
		}catch(Exception e){}
		super.onPause();
	}
	
	/**
	 * Only rows currently attached to the ListView are read; child i is the adapter position of the
	 * first visible row plus i. Every checkbox found is hidden afterwards, checked or not. While
	 * AssistidosActivity.isadded is true, nothing is selected.
	 */
	public void mostrarDialogDelete(){
		// Both results are reset, so each call starts a new selection.
		toDelete = "";
		midiasToDelete = new ArrayList<Midia>();
		
		for(int i = 0; i < listView.getChildCount(); i++){
			CheckBox cb = (CheckBox) listView.getChildAt(i).findViewById(R.id.check);
			if(cb != null){
				// Child i maps to adapter position firstVisible + i; with first visible position
				// 3, child 2 reads item 5.
				midia = ( (FavoritosAssistindoAdapter) listView.getAdapter()).getItem(listView.getFirstVisiblePosition() + i);
				if(cb.isChecked() && !AssistidosActivity.isadded){
					midiasToDelete.add(midia);
					// The first id is added bare and later ones get a leading comma.
					if(!toDelete.equals("")){
						toDelete += ","+midia.getId();
					}else{
						toDelete += midia.getId();
					}
				}
				cb.setVisibility(View.GONE);
			}
			
			
		}
		
		Log.d("Midias a deletar" , ""+midiasToDelete.size());

		//Mensagem do Dialog
		final Handler mHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	AppCommon.showToast(activity, msg.arg1, (String) msg.obj);
	            }
	    };

		// One or more selected items open a confirm dialog; none opens a "nothing selected"
		// notice.
		if(midiasToDelete.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			if(midiasToDelete.size() > 1){
				// With several items, the message uses the plural string plus " itens?"; with one
				// item, the item's label sits between the two string parts.
				builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1_plural) + " itens?");
			}else{
				builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_1) +" "+ midiasToDelete.get(0).getLabel() +" "+ activity.getResources().getString(R.string.favorito_assistindo_dialog_titulo_2));
			}
			
		    builder.setPositiveButton(R.string.favorito_assistindo_dialog_excluir, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                		
		                		//Executando operaçãoo em thread separada
		                		AppCommon.performOnBackgroundThread(new Runnable() {
									
									@Override
									public void run() {
										
										// When offline, nothing is deleted and no toast is shown.
										if(HttpCommon.checkConnection(activity)) {

											ApiSuccessCheck deleteAssistido = new ApiSuccessCheck();
											
											try {
												// On UnknownHostException, deleteAssistido keeps the
												// fresh ApiSuccessCheck. If the call returns null,
												// the null check below sends no message at all.
												deleteAssistido = ApiClient.deleteProgress(activity, ""+toDelete, vodUser);
											} catch (UnknownHostException e) {
												e.printStackTrace();
											}
											
											Message msg = new Message();

											if(deleteAssistido != null){
												if(deleteAssistido.getSucesso()){
													activity.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															// midias, the list the adapter shows, changes here, on the UI
															// thread, right before the adapter is notified.
															for (Midia midia : midiasToDelete) {
																midias.remove(midia);
															}
															((FavoritosAssistindoAdapter) listView.getAdapter()).notifyDataSetChanged();		                											
														}
													});
													
													try {
														// The list is fetched again after the delete to
														// learn whether any watched items remain.
														ArrayList<ProgressMidia> progressMidias = ApiClient.getAssistidos(activity, vodUser).getProgressMidias();
														
														// A null or empty list replaces the whole activity
														// content with the empty-media message.
														if(progressMidias == null || progressMidias != null && progressMidias.isEmpty()){
									                		activity.runOnUiThread(new Runnable() {
									            				
									            				@Override
									            				public void run() {
									            					activity.setContentView(R.layout.msg_empty_media);
									            					TextView textViewMidiaEmpty = (TextView) activity.findViewById(R.id.textViewMidiaEmpty);
									            					textViewMidiaEmpty.setText(activity.getResources().getString(R.string.texto_media_empty_assistido));
									            					textViewMidiaEmpty.setVisibility(View.VISIBLE);
									            				}
									            			});
								                		}
														
													} catch (UnknownHostException e1) {
														e1.printStackTrace();
													} catch (Resources.NotFoundException e) {
														e.printStackTrace();
													}
													
													// Success toast: two or more items give "Itens" plus
													// the plural string; one item gives its capitalized
													// label plus the singular string.
													msg.arg1 = R.drawable.btn_check;
													if(midiasToDelete.size() > 1){
														msg.obj = "Itens "+activity.getResources().getString(R.string.assistindo_dialog_excluido_sucesso_plural);
													}else if(midiasToDelete.size() == 1){
														msg.obj = ApiCommon.capitalize(midiasToDelete.get(0).getLabel()) +" "+ activity.getResources().getString(R.string.assistindo_dialog_excluido_sucesso);
													}
													
													mHandler.sendMessage(msg);
												}else{
													// Failure toast uses the alert icon, with " itens "
													// or the single label between the two failure
													// strings.
													msg.arg1 = R.drawable.btn_alert;
													if(midiasToDelete.size() > 1){
														msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1_plural) +" itens "+ activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);
													}else if(midiasToDelete.size() == 1){
														msg.obj = activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_1) +" "+ midiasToDelete.get(0).getLabel() +" "+ activity.getResources().getString(R.string.favorito_assistindo_dialog_excluido_falha_2);
													}
													
													mHandler.sendMessage(msg);
												}
											}
										}
										
									}
								});
		                }
		            });
		    // Cancel only dismisses; the loop above has already hidden the checkboxes.
		    builder.setNegativeButton(R.string.favorito_assistindo_dialog_cancelar, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                }
		            });
		    builder.create().show();
			
		}else if(midiasToDelete.size() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getResources().getString(R.string.favorito_assistindo_dialog_nao_selecionado));
		    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	dialog.dismiss();
		                }
		            });
		    builder.create().show();
		}
	}
	
}
