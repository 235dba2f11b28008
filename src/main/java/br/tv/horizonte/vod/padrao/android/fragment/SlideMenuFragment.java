/*
 * Builds the side menu: a search header row followed by items loaded from resource arrays, with
 * one set of arrays for a logged-in user and another for everyone else. onResume calls
 * verificaMenu, which picks the arrays from the user's success flag, has montaMenu turn them into
 * MenuItem objects and sets a fresh MenuAdapter on the list. Clicking a row either hands the
 * item's Intent to the host BaseActivity or, for items named by a resource string, runs logout,
 * returns to MainActivity or opens the live list. Logout calls onResume again, so the menu is
 * rebuilt from the new user state.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.AoVivoListaActivity;
import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MainActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.SearchActivity;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;

import java.util.ArrayList;

public class SlideMenuFragment extends ListFragment {

	View view = null;
	ListView lvMenu = null;
	/**
	 * Shared list: montaMenu clears and refills it, and each MenuAdapter built by verificaMenu
	 * reads it by reference through its own menuItens field.
	 */
	ArrayList<MenuItem> menuItens = new ArrayList<MenuItem>();
	MenuAdapter menuAdapter = null;

	/**
	 * Inflates a new row view from resourceId for every position and fills either a group label or
	 * a normal item label.
	 */
	public class MenuAdapter extends ArrayAdapter<MenuItem> {

		/**
		 * Only the three-argument constructor sets this list; getCount and getItem read it
		 * directly.
		 */
		private ArrayList<MenuItem> menuItens = null;
		private android.content.Context context = null;
		private int resourceId = Integer.MIN_VALUE;

		public MenuAdapter(SlideMenuFragment fragment, int resourceId) {
			// The application context, not the activity, backs both the ArrayAdapter and the
			// inflater used in getView.
			super(fragment.getActivity().getApplicationContext(), resourceId);
			this.context = fragment.getActivity().getApplicationContext();
			this.resourceId = resourceId;
		}

		public MenuAdapter(SlideMenuFragment fragment, int resourceId, ArrayList<MenuItem> menuItens) {
			super(fragment.getActivity().getApplicationContext(), resourceId, menuItens);
			this.context = fragment.getActivity().getApplicationContext();
			this.resourceId = resourceId;
			this.menuItens = menuItens;
		}

		@Override
		public int getCount() {
			return this.menuItens.size();
		}

		@Override
		public MenuItem getItem(int index) {
			return this.menuItens.get(index);
		}

		@Override
		public View getView(final int index, View view, ViewGroup viewGroup) {

			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(resourceId, null);
			MenuItem item = getItem(index);

			TextView tv = null;
			// Group rows use tvGrupoFirst when the item equals the first item and tvGrupo
			// otherwise, and get the menu_fundo background; they never tag tvItem, so
			// onListItemClick ignores them.
			if (item.isAgrupador()) {
				if (item.equals(getItem(0))) {
					tv = (TextView) itemView.findViewById(R.id.tvGrupoFirst);
				} else {
					tv = (TextView) itemView.findViewById(R.id.tvGrupo);
				}
				if (tv != null) {
					tv.setEnabled(true);
					tv.setClickable(true);
					itemView.findViewById(R.id.tvLinearLayoutItem).setBackgroundColor(getResources().getColor(R.color.menu_fundo));
                }
            } else {
                // Normal rows use tvItem, which later carries the MenuItem as its tag for
                // onListItemClick.
                tv = (TextView) itemView.findViewById(R.id.tvItem);
                if (tv != null) {
                    tv.setEnabled(false);
                    tv.setClickable(false);
                }
                AppPrefs prefs = new AppPrefs(itemView.getContext());
                // For the live item, the trailing icon shows only when the TEM_AO_VIVO preference
                // is true and is cleared otherwise.
                if(getResources().getString(R.string.menu_aovivo).equals(item.getResource())){
                    if(prefs.getBoolean(itemView.getContext(), AppPrefs.TEM_AO_VIVO))
                    	tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assista_menu, 0);
                    else
                    	tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

			// Text, tag and visibility are set only when a label was found in the layout;
			// otherwise the row is returned as inflated.
			if (tv != null) {
				tv.setText(item.getTexto());
				tv.setTag(item);
				tv.setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.tvLinearLayoutItem).setVisibility(View.VISIBLE);
            }

			return itemView;
		}

	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		// The MenuItem comes from tvItem's tag, set in getView; rows without that tag, such as
		// group rows, do nothing here.
		TextView tvItem = (TextView)v.findViewById(R.id.tvItem);

		if (tvItem != null && tvItem.getTag() != null) {
			MenuItem menuItem = (MenuItem)tvItem.getTag();

			// Items with an Intent go through switchFragment, and only when a connection check
			// passes; others are matched by resource string against menu_logout, menu_destaques
			// and menu_aovivo, and an item with no match does nothing.
			if (menuItem.getIntent() != null) {
				if (HttpCommon.checkConnection(getActivity())) {
					switchFragment(menuItem.getIntent(), v);
                }
			} else if (getResources().getString(R.string.menu_logout).equals(menuItem.getResource())) {
				AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(getActivity());
				logoutDialogBuilder.setTitle("Deseja realmente sair?");
				logoutDialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.menu_logout_dialog_cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Confirming records a "sair" view, clears and logs out the user and resets the
				// analytics tracker, then calls onResume so verificaMenu rebuilds the menu.
				logoutDialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.menu_logout_dialog_sair), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						AppCommon.getVodApplication(getActivity()).trackView("sair");
						AppCommon.getVodApplication(getActivity()).destruirUsuario();
						AppCommon.getVodApplication(getActivity()).getUsuario().logout();
						AppCommon.getVodApplication(getActivity()).reinitGoogleAnalyticsTracker();
						onResume();
					}
				});
				logoutDialogBuilder.create().show();
			} else if (getResources().getString(R.string.menu_destaques).equals(menuItem.getResource())) {
				// The menu is closed in every case; MainActivity is started unless the current
				// intent's isMainActivity extra is true, so from MainActivity itself only the menu
				// closes.
				if(!getActivity().getIntent().hasExtra("isMainActivity")){

                    ((BaseActivity)getActivity()).toggle();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
				} else {
					if ((Boolean)getActivity().getIntent().getSerializableExtra("isMainActivity")){
						((BaseActivity)getActivity()).toggle();
					} else {
						((BaseActivity)getActivity()).toggle();
						Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
					}
				}
			} else if (getResources().getString(R.string.menu_aovivo).equals(menuItem.getResource())) {
				// The live list opens with the item's text as "title" and with from_menu set,
				// after the menu is closed.
				Intent intent = new Intent(getActivity(),AoVivoListaActivity.class).putExtra("title", menuItem.getTexto()).putExtra("from_menu", true);
                ((BaseActivity) getActivity()).toggle();
                startActivity(intent);
            }
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_menu, container, false);
		this.lvMenu = (ListView) this.view.findViewById(android.R.id.list);
		
		// The search row is added as a list header, so the adapter's items follow it in the list
		// positions.
		final RelativeLayout itemBusca = (RelativeLayout) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_menu_busca, null);
		this.lvMenu.addHeaderView(itemBusca);		
		itemBusca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The transition override is requested before the activity decision, whether or
                // not a new activity starts.
                getActivity().overridePendingTransition(0,0);

                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("titulo", "busca");
                // "busca" is compared with the current activity's titulo extra; when they match,
                // the search screen is already showing and only the menu closes. A missing extra
                // compares as unequal, so SearchActivity starts.
                if (!i.getSerializableExtra("titulo").equals((String)getActivity().getIntent().getSerializableExtra("titulo"))) {
                    startActivity(i);
                }
                else {
                    //FECHA O MENU NA ACTIVITIADE ATUAL
                    ((BaseActivity)getActivity()).toggle();
                }
            }
        });

		return this.view;
    }

	@Override
	public void onResume(){
		
		this.verificaMenu();
		
		super.onResume();
    }

	public void verificaMenu(){

		// Nothing is rebuilt when the application or its user is missing; getSuccess false selects
		// the nao_logado arrays.
		if (AppCommon.getVodApplication(getActivity()) != null && AppCommon.getVodApplication(getActivity()).getUsuario() != null) {
			if (!AppCommon.getVodApplication(getActivity()).getUsuario().getSuccess()) {
				montaMenu(
						this.getResources().obtainTypedArray(R.array.array_menu_item_texto_nao_logado), 
						this.getResources().obtainTypedArray(R.array.array_menu_item_agrupador_nao_logado),
						this.getResources().obtainTypedArray(R.array.array_menu_item_intent_nao_logado),
						this.getResources().obtainTypedArray(R.array.array_menu_item_intent_extra_nao_logado),
						this.getResources().obtainTypedArray(R.array.array_menu_item_resource_id_nao_logado)
				);
			} else {
				montaMenu(
						this.getResources().obtainTypedArray(R.array.array_menu_item_texto_logado), 
						this.getResources().obtainTypedArray(R.array.array_menu_item_agrupador_logado),
						this.getResources().obtainTypedArray(R.array.array_menu_item_intent_logado),
						this.getResources().obtainTypedArray(R.array.array_menu_item_intent_extra_logado),
						this.getResources().obtainTypedArray(R.array.array_menu_item_resource_id_logado)
				);
			}
	
	
			// Each call replaces the previous adapter with a new one over the shared menuItens
			// list.
			this.menuAdapter = new MenuAdapter(this, R.layout.item_menu, menuItens);
			this.lvMenu = (ListView) this.view.findViewById(android.R.id.list);
			this.lvMenu.setAdapter(menuAdapter);
		}
	}

	/**
	 * The five arrays are read in parallel by index, and textos sets the item count, so the others
	 * need at least as many entries.
	 */
	private void montaMenu(TypedArray textos, TypedArray agrupadores, TypedArray intents, TypedArray intentExtras, TypedArray resourceIds) {

		// Clearing first keeps repeated calls from onResume from appending duplicate items.
		this.menuItens.removeAll(this.menuItens);

		for (int i = 0; i < textos.length(); i++) {

			String texto = textos.getString(i);
			Boolean agrupador = agrupadores.getBoolean(i, false);
			String resource = resourceIds.getString(i);
			Intent intent = null;

			// A non-empty intent string is a class name loaded with Class.forName; if the class is
			// not found, the trace is printed and the item keeps a null Intent.
			if (intents.getString(i) != null && !"".equals(intents.getString(i))) {
				try {
					intent = new Intent(getActivity().getApplicationContext(), Class.forName(intents.getString(i)));
					intent.putExtra("from_menu",true);
					intent.putExtra("titulo",texto);
					// Extras are "key:value" pairs separated by ";". Example: "tipo:filme;id:7"
					// gives the extras tipo="filme" and id="7", each stored as a String.
					if(!"".equals(intentExtras.getString(i))) {
						for(String intentExtra : intentExtras.getString(i).split(";")){
							intent.putExtra(intentExtra.split(":")[0], intentExtra.split(":")[1]);
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			// An empty resource string makes an Intent item; any other value makes a resource
			// item, which onListItemClick matches against the menu strings.
			if ("".equals(resource)) {
				this.menuItens.add(new MenuItem(texto, agrupador, intent));
			} else {
				this.menuItens.add(new MenuItem(texto, agrupador, resource));
			}
		}

		// The typed arrays are recycled after the loop and cannot be read again; verificaMenu
		// obtains fresh ones on each call.
		textos.recycle();
		agrupadores.recycle();
		intents.recycle();
		intentExtras.recycle();
		resourceIds.recycle();
		
		System.gc();
	}

	/**
	 * Does nothing when the fragment is detached or the host is not a BaseActivity; otherwise the
	 * host's switchContent receives the intent and the clicked row.
	 */
	private void switchFragment(Intent intent, View v) {
        if (getActivity() == null) return;

        if (getActivity() instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.switchContent(intent, v);
        }
    }
}
