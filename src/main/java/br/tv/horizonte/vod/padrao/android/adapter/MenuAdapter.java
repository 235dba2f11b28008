/*
 * Builds the rows of a menu list from MenuItem objects, inflating a new row each time and filling
 * one of three TextViews chosen by the item's kind and position.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem> {
	private ArrayList<MenuItem> menuItens = null;
	private Context context = null;
	private int resourceId = Integer.MIN_VALUE;

	public MenuAdapter(SherlockFragment fragment, int resourceId, ArrayList<MenuItem> menuItens) {
		super(fragment.getActivity().getApplicationContext(), resourceId, menuItens);

		this.context = fragment.getActivity().getApplicationContext();
		this.resourceId = resourceId;
		this.menuItens = menuItens;
	}

	@Override
	public int getCount() {
		return menuItens.size();
	}

	@Override
	public MenuItem getItem(int index) {
		return menuItens.get(index);
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		// The recycled view argument is ignored, so each row starts from the layout and only the
		// chosen TextView is switched to VISIBLE.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(this.resourceId, null);

		MenuItem menuItem = this.getItem(index);

		TextView textViewMetadados = null;

		// Grouping items use tvGrupoFirst when they equal item 0 by MenuItem's equals, otherwise
		// tvGrupo, and are enabled and clickable; plain items use tvItem and are disabled and not
		// clickable.
		if (menuItem.isAgrupador()) {
			if (menuItem.equals(this.getItem(0)))
				textViewMetadados = (TextView) itemView.findViewById(R.id.tvGrupoFirst);
			else
				textViewMetadados = (TextView) itemView.findViewById(R.id.tvGrupo);

			if (textViewMetadados != null) {
				textViewMetadados.setEnabled(true);
				textViewMetadados.setClickable(true);
			}
		} else {
			textViewMetadados = (TextView) itemView.findViewById(R.id.tvItem);

			if (textViewMetadados != null) {
				textViewMetadados.setEnabled(false);
				textViewMetadados.setClickable(false);
			}
		}

		if (textViewMetadados != null) {
			textViewMetadados.setText(menuItem.getTexto());
			// The MenuItem is stored as the view's tag, so code holding only the TextView can
			// recover which item it shows.
			textViewMetadados.setTag(menuItem);
			textViewMetadados.setVisibility(View.VISIBLE);
		}

		return itemView;
	}
}
