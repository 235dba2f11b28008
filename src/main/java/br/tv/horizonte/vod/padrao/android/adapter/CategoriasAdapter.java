/*
 * Renders categories as rows with an optional thumbnail, a title and an optional media count. Each
 * row is tagged with its Categoria for click handling. The thumbnail loads asynchronously through
 * the ImageLoader singleton, which must already be initialised. The title gets a "Temporada "
 * prefix for season-type models. The count appears only when the boolean resource
 * has_quantidade_categoria is true, so it can vary by build or resource qualifier.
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
import br.tv.horizonte.vod.padrao.android.vo.Categoria;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoriasAdapter extends ArrayAdapter<Categoria> {
    private ArrayList<Categoria> categorias = null;
    private Context context = null;
    private int resourceId = Integer.MIN_VALUE;

    public CategoriasAdapter(SherlockFragment fragment, int resourceId, ArrayList<Categoria> categorias) {
        super(fragment.getActivity().getApplicationContext(), resourceId, categorias);
        context = fragment.getActivity().getApplicationContext();
        this.resourceId = resourceId;
        this.categorias = categorias;
    }

    @Override
    public int getCount() {
    	// The list given to the constructor must not be null.
    	return categorias.size();
    };

    @Override
    public Categoria getItem(int position) {
        return categorias.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(this.resourceId, null);
        if (getCount() > 0) {
            Categoria categoria = getItem(position);
            // Lets the click handler read the Categoria straight from the clicked row.
            view.setTag(categoria);

            //Miniatura
            SmartImageView imageViewThumbAlbum = (SmartImageView) view.findViewById(R.id.imageViewCategoria);
            RelativeLayout relativeImageLayout = (RelativeLayout) view.findViewById(R.id.relativeImageViewCategoria);
            ProgressBar progressBarImageLayout = (ProgressBar) view.findViewById(R.id.progressBarThumbInternoCategoria);
            // When the image view exists, the layout must also contain the relative layout and the
            // progress bar, or their setVisibility calls throw. An empty or null image url leaves
            // all three as inflated.
            if (imageViewThumbAlbum != null && categoria.getImagem() != null && !"".equals(categoria.getImagem())) {
            	relativeImageLayout.setVisibility(View.VISIBLE);
            	ImageLoader.getInstance().displayImage(categoria.getImagem(), imageViewThumbAlbum);
            	// displayImage returns before the image arrives, so the progress bar is hidden at
            	// once, not when loading finishes.
            	progressBarImageLayout.setVisibility(View.GONE);
            	imageViewThumbAlbum.setVisibility(View.VISIBLE);
            }

	        //Categoria
	        final TextView textViewCategoria = (TextView) view.findViewById(R.id.textViewCategoria);
	        if (textViewCategoria != null) {
	        	// getModelo() must be non-null, and the match is case-sensitive. A model
	        	// containing "temporada" with title "3" shows "Temporada 3", while a model
	        	// containing only "Temporada" shows the bare title.
	        	if(categoria.getModelo().indexOf("temporada") != -1){
	        		textViewCategoria.setText("Temporada " + categoria.getTitulo());
	        	}else{
	        		textViewCategoria.setText(categoria.getTitulo());
	        	}
	        	textViewCategoria.setVisibility(View.VISIBLE);
	        }

	        //Quantidade se tiver
	        if (view.getResources().getBoolean(R.bool.has_quantidade_categoria)) {
		        final TextView textViewQuantidadeCategoria = (TextView) view.findViewById(R.id.textViewQuantidadeCategoria);
		        if (textViewQuantidadeCategoria != null) {
		        	// Shows the string form of getMidias() in parentheses.
		        	textViewQuantidadeCategoria.setText("(" + categoria.getMidias() + ")");
		        	textViewQuantidadeCategoria.setVisibility(View.VISIBLE);
		        }
	        }

        }

        return view;
    }

}
