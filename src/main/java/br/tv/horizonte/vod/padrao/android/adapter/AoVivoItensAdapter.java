/*
 * Builds the rows of a live-event list, one per Midia in the caller's list, which getCount and
 * getItem read directly. Each row takes one of two modes. When montaVideo is on and the item has a
 * video id, the row is a clickable video card with a frame image and winner or draw markers.
 * Otherwise it is an inert row showing the two fighters' photos. In both modes the fighters'
 * surnames are shown upper-cased. Tapping a video card while a connection exists records an
 * analytics event through VodApplication and opens MetadadosActivity with the item.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class AoVivoItensAdapter extends ArrayAdapter<Midia> {
	
	/**
	 * The caller's list itself, the same reference handed to the base adapter, so changes to it
	 * show in getCount and getItem.
	 */
	private ArrayList<Midia> midias = null;
	/**
	 * Application context, used for inflating and for the base adapter; the activity is kept
	 * separately for resource lookups and for starting screens.
	 */
	private Context context = null;
	private Activity activity = null;

	/**
	 * Overwritten by the constructor with the row layout to inflate.
	 */
	private int resourceId = Integer.MIN_VALUE;
	private boolean montaVideo = false;

	/**
	 * The fragment must be attached, since its activity is read at once.
	 */
	public AoVivoItensAdapter(SherlockFragment fragment, final int resourceId, final ArrayList<Midia> midias, final boolean montaVideo) {
		super(fragment.getActivity().getApplicationContext(), resourceId, midias);
		
		this.activity = fragment.getActivity();
		this.context = activity.getApplicationContext();
		this.resourceId = resourceId;
		this.midias = midias;
		this.montaVideo = montaVideo;
	}
	
	@Override
	public int getCount() {
		return midias.size();
	}
	
	@Override
	public Midia getItem(final int position) {
		return midias.get(position);
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so no text colour,
		// visibility or listener carries over from an earlier item.
		View view = inflater.inflate(resourceId, null);

		final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutItemAoVivo);

		if (getCount() > 0) {
		
			final Midia midiaEvento = getItem(position);
			
			if (midiaEvento != null) {
				
				if (linearLayout != null) {
					// setOnClickListener makes the row clickable; the photo branch below turns
					// that off again afterwards, so the listener only fires on video cards.
					linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (HttpCommon.checkConnection(activity)) {
								// The slug is rebuilt from the event title on each tap, just
								// before the item is handed over.
								midiaEvento.setSlug(StringCommon.toSlug(midiaEvento.getMetadados().getEvento().getTitulo()));
								Intent itAoVivoItem = new Intent(activity, MetadadosActivity.class);

		        				itAoVivoItem.putExtra("midia", midiaEvento);
		        				// The id goes as a string, so 123 becomes "123".
		        				itAoVivoItem.putExtra("idAoVivo", midiaEvento.getIdGloboVideos()+"");
		                        // The label joins the event title and the item title with "|".
		                        AppCommon.getVodApplication(activity.getApplicationContext()).trackEvent(
		                        		"Ao Vivo", 
		                        		activity.getResources().getString(R.string.track_event_title_video_card), 
		                        		midiaEvento.getMetadados().getEvento().getTitulo() + "|" + midiaEvento.getTitulo(), 
		                        		null);
		        				activity.startActivity(itAoVivoItem);
							}
						}
					});
				}
				
				// getIdentifier gives 0 when no view by that name exists, so findViewById returns
				// null and the step is skipped.
				TextView aoVivoUm = (TextView) view.findViewById(view.getResources().getIdentifier("textViewAoVivoUm" , "id", activity.getPackageName()));
				if (aoVivoUm != null) {
					// With no first fighter, or no metadados or lutadores list, the text stays
					// unset and keeps its layout visibility.
					try {
						String lutadorUm = midiaEvento.getMetadados().getLutadores().get(0).getSobrenome();
						// Upper-cases with the default locale, which VodApplication sets to pt-BR,
						// so "Silva" becomes "SILVA".
						aoVivoUm.setText(lutadorUm.toUpperCase(Locale.getDefault()));
						aoVivoUm.setVisibility(View.VISIBLE);
						
					} catch (IndexOutOfBoundsException | NullPointerException e) {
						Log.d("Não tem lutador - ", "IndexOutOfBoundsException");
						e.printStackTrace();
					}
				}
				
				TextView aoVivoDois = (TextView) view.findViewById(view.getResources().getIdentifier("textViewAoVivoDois", "id", activity.getPackageName()));
				if (aoVivoDois != null) {
					try {
						// Reads the second fighter, so an item with one fighter throws here and
						// only this text stays unset.
						String lutadorDois = midiaEvento.getMetadados().getLutadores().get(1).getSobrenome();
						aoVivoDois.setText(lutadorDois.toUpperCase(Locale.getDefault()));
						aoVivoDois.setVisibility(View.VISIBLE);
						
					} catch (IndexOutOfBoundsException | NullPointerException e) {
						Log.d("Não tem lutador - ", "IndexOutOfBoundsException");
						e.printStackTrace();
					}
				}
				
				// Long.MIN_VALUE marks an item with no video, which always gets the photo row even
				// when montaVideo is on.
				if (midiaEvento.getIdGloboVideos() != Long.MIN_VALUE && montaVideo) {
					view.findViewById(R.id.linearLayoutItemAoVivo).setBackgroundDrawable(view.getResources().getDrawable(R.drawable.border_bottom_item_ao_vivo_video));
					linearLayout.setClickable(true);
					linearLayout.setSoundEffectsEnabled(true);

					view.findViewById(R.id.relativeLayoutItemFoto).setVisibility(View.GONE);

					SmartImageView imageViewVideo = (SmartImageView) view.findViewById(view.getResources().getIdentifier("imageViewAoVivoUmVideo", "id", activity.getPackageName()));
					ImageView imageViewPlay = (ImageView) view.findViewById(view.getResources().getIdentifier("imageViewMetadadosPlay", "id", activity.getPackageName()));
					// The frame and play icon appear only when a non-empty low-resolution frame
					// URL exists; otherwise both keep their layout visibility.
					if (imageViewVideo != null && midiaEvento.getFrameBaixa() != null && !"".equals(midiaEvento.getFrameBaixa())) {
						imageViewVideo.setImageUrl(midiaEvento.getFrameBaixa());

						imageViewPlay.setVisibility(View.VISIBLE);
						imageViewVideo.setVisibility(View.VISIBLE);
					}

					view.findViewById(R.id.relativeLayoutItemVideo).setVisibility(View.VISIBLE);

					// The winner is matched by name against fighter one first, then against fighter
					// two when there is one. If both names match, only fighter one is marked.
					if (midiaEvento != null && midiaEvento.getMetadados() != null && midiaEvento.getMetadados().getVencedor() != null  && !"".equals(midiaEvento.getMetadados().getVencedor())) {
						ImageView imgVitoria = null;
						
						if (midiaEvento.getMetadados().getLutadores().get(0).getNome() != null && aoVivoUm != null 
								&& midiaEvento.getMetadados().getVencedor().equals(midiaEvento.getMetadados().getLutadores().get(0).getNome())) {
							
							imgVitoria = (ImageView) view.findViewById(view.getResources().getIdentifier("imageViewResultadoUm", "id", activity.getPackageName()));
							aoVivoUm.setTextColor(view.getResources().getColor(R.color.ao_vivo_texto_vencedor));
						
						} else if (midiaEvento.getMetadados().getLutadores().size() > 1 && midiaEvento.getMetadados().getLutadores().get(1).getNome() != null && aoVivoDois != null
								&& midiaEvento.getMetadados().getVencedor().equals(midiaEvento.getMetadados().getLutadores().get(1).getNome())) {
							
							imgVitoria = (ImageView) view.findViewById(view.getResources().getIdentifier("imageViewResultadoDois", "id", activity.getPackageName()));
							aoVivoDois.setTextColor(view.getResources().getColor(R.color.ao_vivo_texto_vencedor));
							
						}
						
						// Stays null when no fighter matches the winner or the matching text view
						// is missing, so no icon is shown.
						if (imgVitoria != null) {
							imgVitoria.setBackgroundResource(R.drawable.icon_vitoria);
							imgVitoria.setVisibility(View.VISIBLE);
						}
					}

					// Runs after the winner step and uses fighter one's result view, so on a draw
					// the draw icon replaces any victory icon there.
					if (midiaEvento != null && midiaEvento.getMetadados() != null && midiaEvento.getMetadados().isEmpate()) {
						ImageView imgEmpate = (ImageView) view.findViewById(view.getResources().getIdentifier("imageViewResultadoUm", "id", activity.getPackageName()));
						if (imgEmpate != null) {
							imgEmpate.setBackgroundResource(R.drawable.icon_empate);
							imgEmpate.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Photo rows take the plain bottom border, while video cards use the video
					// variant.
					view.findViewById(R.id.linearLayoutItemAoVivo).setBackgroundDrawable(view.getResources().getDrawable(R.drawable.border_bottom_item_ao_vivo));

					view.findViewById(R.id.relativeLayoutItemVideo).setVisibility(View.GONE);
	
					linearLayout.setClickable(false);
					linearLayout.setSoundEffectsEnabled(false);
	
					SmartImageView imageViewUm = (SmartImageView) view.findViewById(view.getResources().getIdentifier("imageViewAoVivoUm", "id", activity.getPackageName()));
					if (imageViewUm != null) {
						try {
							// Uses the "cintura" photo from the first person's set; the whole
							// lookup is inside the try, so any exception leaves the placeholder in
							// place.
							if (midiaEvento.getFotosPessoa1() != null && midiaEvento.getNoFotoPessoa("cintura", midiaEvento.getFotosPessoa1()) != null
									&& midiaEvento.getNoFotoPessoa("cintura", midiaEvento.getFotosPessoa1()).getUrlItemMidia() != null) {
								String urlUm = midiaEvento.getNoFotoPessoa("cintura", midiaEvento.getFotosPessoa1()).getUrlItemMidia();
								if (urlUm != null && !"".equals(urlUm)) {
									imageViewUm.setImageUrl(urlUm);
									ProgressBar progressBarUm = (ProgressBar) view.findViewById(view.getResources().getIdentifier("progressBarThumbInterno1", "id", activity.getPackageName()));
									if (progressBarUm != null) {
										// The progress bar is hidden only once a URL is set, and
										// INVISIBLE keeps its space in the layout.
										progressBarUm.setVisibility(View.INVISIBLE);
									}
								}
							}
						} catch (Exception e) {
							Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
							e.printStackTrace();
						}
					}
					SmartImageView imageViewDois = (SmartImageView) view.findViewById(view.getResources().getIdentifier("imageViewAoVivoDois", "id", activity.getPackageName()));
					if (imageViewDois != null) {
						try {
							// Same lookup for the second person's photos, with its own progress
							// bar.
							if (midiaEvento.getFotosPessoa2() != null && midiaEvento.getNoFotoPessoa("cintura", midiaEvento.getFotosPessoa2()) != null
									&& midiaEvento.getNoFotoPessoa("cintura", midiaEvento.getFotosPessoa2()).getUrlItemMidia() != null) {
								String urlDois = midiaEvento.getNoFotoPessoa("cintura", midiaEvento.getFotosPessoa2()).getUrlItemMidia();
								if (urlDois != null && !"".equals(urlDois)) {
									imageViewDois.setImageUrl(urlDois);
									ProgressBar progressBarDois = (ProgressBar) view.findViewById(view.getResources().getIdentifier("progressBarThumbInterno2", "id", activity.getPackageName()));
									if (progressBarDois != null) {
										progressBarDois.setVisibility(View.INVISIBLE);
									}
								}
							}
						} catch (Exception e) {
							Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
							e.printStackTrace();
						}
					}
					// The photo block is shown last, after the video block was hidden above.
					view.findViewById(R.id.relativeLayoutItemFoto).setVisibility(View.VISIBLE);
				}
			}
		}
		
		return view;
	}
}
