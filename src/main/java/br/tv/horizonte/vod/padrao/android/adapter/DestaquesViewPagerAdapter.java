/*
 * Feeds a ViewPager with highlights. The constructor also fills widgets in the hosting activity
 * from the first highlight: the title, the description and the watch button, each tagged with that
 * highlight. instantiateItem inflates item_destaque for a page, loads its mobile image, applies
 * the scaled gradient and adds the page to the pager. Clicking the image opens MetadadosActivity
 * with that page's midia when a connection is available, and then records a tracking event. The
 * inflated page view is itself the key object that isViewFromObject and destroyItem work with.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ScaleDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DestaquesViewPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Destaques destaques;
    private BaseActivity activity;
    Bitmap croppedBmp;
    Bitmap bitmap;

    /**
     * Construct only after the activity's content view is set, since the activity's widgets are
     * looked up here. Widgets the layout lacks are skipped.
     */
    public DestaquesViewPagerAdapter(final Destaques destaques, final BaseActivity activity) {
        this.destaques = destaques;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A count above zero guarantees that the get(0) calls below find an element.
        if (getCount() > 0) {
	        
        	Button btnAssistirDestaque = (Button) this.activity.findViewById(R.id.btnAssistirDestaques);
	        if (btnAssistirDestaque != null) {
	        	//Quando a view pager é populada e tem uma view eu habilito o botão
	        	btnAssistirDestaque.setVisibility(View.VISIBLE);
	        }

	        TextView textViewDestaque = (TextView) this.activity.findViewById(R.id.textViewDestaques);
	        if (textViewDestaque != null) {
	        	textViewDestaque.setText(destaques.getDestaques().get(0).getTitulo());
	        	textViewDestaque.setTag(destaques.getDestaques().get(0));
	        }

	        TextView textViewDescricaoDestaque = (TextView) this.activity.findViewById(R.id.textViewDescricaoDestaques);
	        if (textViewDescricaoDestaque != null) {
	        	textViewDescricaoDestaque.setText(destaques.getDestaques().get(0).getDescricao());
	        	textViewDescricaoDestaque.setTag(destaques.getDestaques().get(0));
	        }
	        
	        // Same id as btnAssistirDestaque above. This lookup additionally tags the button with
	        // the first highlight.
	        Button btnAssistirAgora = (Button) this.activity.findViewById(R.id.btnAssistirDestaques);
	        if (btnAssistirAgora != null) {
	        	btnAssistirAgora.setTag(destaques.getDestaques().get(0));
	        	btnAssistirAgora.setVisibility(View.VISIBLE);
	        }
        }
    }

    @Override
    public int getCount() {
    	// A null Destaques gives zero pages, which also skips the constructor's widget setup.
    	// getDestaques() itself must not return null.
    	if(this.destaques == null) {
    		return 0;
    	}
        return this.destaques.getDestaques().size();
    }

    @Override
    public Object instantiateItem(final View collection, final int position) {
        // Inflated without a parent; the view is added to the pager below at index 0.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.item_destaque, null);
        if (view != null) {
            final ImageView ivThumb = (ImageView) view.findViewById(R.id.imageViewDestaque);
            Log.d("position" , position + "");
            if (ivThumb != null) {
            	// The pager only asks for positions below getCount(), so this get stays in range.
            	Destaque destaque = this.destaques.getDestaques().get(position);
            	if(destaque != null && destaque.getImagem_mobile() != null){
            		ImageLoader.getInstance().displayImage(destaque.getImagem_mobile(), ivThumb);
            	}

            	View viewGradient = view.findViewById(R.id.viewGradientDestaque);
        		// A ScaleDrawable at level 0 draws nothing. Level 1 makes the gradient draw,
        		// scaled as its drawable resource defines. The layout must contain
        		// viewGradientDestaque, or setBackgroundDrawable throws.
        		ScaleDrawable scaleDraw = (ScaleDrawable) activity.getResources().getDrawable(R.drawable.scale_gradient);
        		scaleDraw.setLevel(1);
        		viewGradient.setBackgroundDrawable(scaleDraw);

            	ivThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Dims the image to alpha 200 of 255; nothing here restores it.
                        ivThumb.setAlpha(200);
                        Destaque destaque = DestaquesViewPagerAdapter.this.destaques.getDestaques().get(position);
                        Intent i = new Intent(collection.getContext(), MetadadosActivity.class);
                        i.putExtra("midia", DestaquesViewPagerAdapter.this.destaques.getDestaques().get(position).getMidia());
                        // The activity starts only if the connection check passes. The tag and the
                        // tracking call below run either way.
                        if (HttpCommon.checkConnection(collection.getContext())) {
                            collection.getContext().startActivity(i);
                        }
                        // Tags the image with the first highlight's midia, whichever page was
                        // clicked.
                        ivThumb.setTag(DestaquesViewPagerAdapter.this.destaques.getDestaques().get(0).getMidia());

                        // For example, the event label is "Destaque <numero>|Mais informações",
                        // and the value joins the midia id, its type slug and its slug with "|".
                        // getMidia() must be non-null.
                        AppCommon.getVodApplication(DestaquesViewPagerAdapter.this.activity).trackEvent(
                        		"Destaques", 
                        		"Destaque " + destaque.getNumero() + "|Mais informações", 
                        		destaque.getMidia().getIdGloboVideos() + "|" + ApiCommon.getTipoMidiaSlug(destaque.getMidia().getNatureza()) + "|" + destaque.getMidia().getSlug(), 
                        		null);
                    }
            	});
            }
            ((ViewPager) collection).addView(view, 0);
        }
        // Returns the page view as the key object for this position.
        return view;
    }

    /**
     * Removes the page the pager no longer keeps, so re-instantiating it adds no second view.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == ((View) object);
    }
    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }

}
