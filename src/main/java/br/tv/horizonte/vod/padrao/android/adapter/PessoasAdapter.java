/*
 * Binds a list of Pessoa items to rows, building every row from the given layout. For each person
 * it shows the photo through the shared ImageLoader, the name, and, when a boolean resource
 * enables it, the value of getMidias in parentheses. Each row carries its Pessoa as the view tag.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.vo.Pessoa;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PessoasAdapter extends ArrayAdapter<Pessoa> {

	/**
	 * getCount and getItem read this list directly instead of the superclass.
	 */
	private ArrayList<Pessoa> pessoas = null;
	private Context context = null;
	private int resourceId = Integer.MIN_VALUE;

	public PessoasAdapter(SherlockFragment fragment, int layoutResourceId, ArrayList<Pessoa> pessoas) {
		super(fragment.getActivity().getApplicationContext(), layoutResourceId, pessoas);
		this.context = fragment.getActivity().getApplicationContext();
		this.resourceId = layoutResourceId;
		this.pessoas = pessoas;
	}

	@Override
	public int getCount() {
		return this.pessoas.size();
	}

	@Override
	public Pessoa getItem(int position) {
		return this.pessoas.get(position);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		View v = row;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built on every call; the recycled one is ignored, so no earlier state leaks
		// in.
		v = inflater.inflate(resourceId, null);

		if (getCount() > 0) {

			final Pessoa item = this.getItem(position);

			// Lets code holding only the row view get back the Pessoa it shows.
			v.setTag(item);
			
			SmartImageView imageView = (SmartImageView) v.findViewById(R.id.imageViewCategoria);
			RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.relativeImageViewCategoria);
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBarThumbInternoCategoria);
			
			// Only the image view is null-checked; once a photo URL exists, the layout must also
			// contain the border layout and progress bar or this block throws.
			if (imageView != null && item.getFoto() != null && !"".equals(item.getFoto())) {
				imageLayout.setVisibility(View.VISIBLE);//load true image border
				
				ImageLoader.getInstance().displayImage(item.getFoto(), imageView);
				
				// Hidden as soon as loading starts, not when the photo arrives.
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
			
			TextView tituloTextView = null;
			tituloTextView = (TextView) v.findViewById(R.id.textViewCategoria);
			if (tituloTextView != null) {
				tituloTextView.setText(item.getNome());
				tituloTextView.setVisibility(View.VISIBLE);
			}
			
			if (v.getResources().getBoolean(R.bool.has_quantidade_categoria)) {
				
				TextView quantidadeTextView = null;
				quantidadeTextView = (TextView) v.findViewById(R.id.textViewQuantidadeCategoria);
				if (quantidadeTextView != null) {
					// For example, getMidias returning 12 shows "(12)".
					quantidadeTextView.setText("(" + item.getMidias() + ")");
					quantidadeTextView.setVisibility(View.VISIBLE);
				}
			}

		}
		return v;
	};
}
