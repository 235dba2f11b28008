/*
 * Shows facet filter items as rows. Each row shows the item's name with its first letter
 * uppercased and, beside it, the item's quantity in parentheses. The row's tag holds the item, so
 * whoever handles a click can read the item back from the view.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.vo.Filtro;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class BuscaFacetadaAdapter extends ArrayAdapter<Filtro.Item.ItemFiltro> {
    private ArrayList<Filtro.Item.ItemFiltro> filtros = null;
    private Context context = null;
    private int resourceId = Integer.MIN_VALUE;

    public BuscaFacetadaAdapter(SherlockFragment fragment, int resourceId, ArrayList<Filtro.Item.ItemFiltro> filtros) {
        super(fragment.getActivity().getApplicationContext(), resourceId, filtros);
        this.context = fragment.getActivity().getApplicationContext();
        this.resourceId = resourceId;
        this.filtros = filtros;
    }

    @Override
    public int getCount() {
    	// The list passed to the constructor must not be null, or this throws.
    	return this.filtros.size();
    };

    @Override
    public Filtro.Item.ItemFiltro getItem(int position) {
        return this.filtros.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(this.resourceId, null);
        if (getCount() > 0) {
            Filtro.Item.ItemFiltro item = getItem(position);
	        // Storing the item on the row lets click code recover it without going back to the
	        // adapter.
	        view.setTag(item);
	        final TextView textViewFiltro = (TextView) view.findViewById(R.id.textViewCategoria);
	        if (textViewFiltro != null) {
	        	// The name must be non-null and non-empty: capitalize reads charAt(0), so an empty
	        	// name throws StringIndexOutOfBoundsException.
	        	textViewFiltro.setText(capitalize(item.getNome()));
	        	textViewFiltro.setVisibility(View.VISIBLE);
	        }

	        //Quantidade
	        final TextView textViewQuantidadeFiltro = (TextView) view.findViewById(R.id.textViewQuantidadeCategoria);
	        if (textViewQuantidadeFiltro != null) {
	        	// A quantity of 12, for example, is shown as "(12)".
	        	textViewQuantidadeFiltro.setText("(" + item.getQuantidade() + ")");
	        	textViewQuantidadeFiltro.setVisibility(View.VISIBLE);
	        }
        }

        return view;
    }

	private String capitalize(final String line) {
		// Only the first character changes, so "drama" becomes "Drama" and the rest keeps its
		// case.
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
}
