/*
 * Binds a list of Midia items to list rows, building every row from the given layout and filling
 * only the views that layout contains. getView reads each item's titles, image URLs, duration and
 * metadata, then sets text and makes the matching views visible. A boolean resource picks one of
 * two detail blocks: a custom one with preparation time and difficulty, or a default one with a
 * duration/year/countries line, an HD badge and season/episode labels. Images are fetched through
 * the shared ImageLoader singleton. getCount and getItem read the adapter's own list field rather
 * than going through the superclass.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.custom.EllipsizingTextView;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps a reference to the caller's list; getCount and getItem index it directly, so getView sees
 * whatever that list holds when it is called.
 */
@SuppressLint("NewApi")
public class MidiasAdapter extends ArrayAdapter<Midia> {

	private ArrayList<Midia> midias = null;
	private Context context = null;
	/**
	 * Integer.MIN_VALUE only marks "not set yet"; the constructor always overwrites it with the
	 * row layout id.
	 */
	private int resourceId = Integer.MIN_VALUE;
	/**
	 * Kept besides the application context because the window manager used to read screen width
	 * comes from the Activity.
	 */
	private Activity activity = null;

	/**
	 * Scratch field: written per row in the default branch and read straight away, so its value
	 * between calls means nothing.
	 */
	private int duracao = 0;
	Boolean hasTitulo = false;

	/**
	 * The fragment must already be attached; getActivity() returning null would throw here.
	 */
	public MidiasAdapter(SherlockFragment fragment, int layoutResourceId, ArrayList<Midia> midias) {
		super(fragment.getActivity().getApplicationContext(), layoutResourceId, midias);
		this.activity = fragment.getActivity();
		this.context = this.activity.getApplicationContext();
		this.resourceId = layoutResourceId;
		this.midias = midias;
	}

	@Override
	public int getCount() {
		return this.midias.size();
	}

	@Override
	public Midia getItem(int position) {
		return this.midias.get(position);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		
		View v = row;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled row is never reused, so each call starts from the layout's own default text
		// and visibility and nothing from an earlier item needs resetting.
		v = inflater.inflate(resourceId, null);
		
		ProgressBar progressBarImageView = null;

		// With an empty list the freshly inflated row is returned unfilled.
		if (getCount() > 0) {

			final Midia item = this.getItem(position);
                        
                        progressBarImageView = (ProgressBar) v.findViewById(R.id.progressBarThumbInterno);
			if (item != null) {
				EllipsizingTextView tituloTextView = null;
				tituloTextView = ((EllipsizingTextView) v.findViewById(R.id.textViewMidiaTitulo));
				// An empty or missing title leaves the view in its layout state instead of showing
				// blank text.
				if (tituloTextView != null && item.getTitulo() != null && !"".equals(item.getTitulo())) {
					tituloTextView.setText(item.getTitulo());
					tituloTextView.setVisibility(View.VISIBLE);
				}

				TextView tituloTextCardView = null;
				tituloTextCardView = ((TextView) v.findViewById(R.id.textViewMidiaCardTitulo));
				String tituloCard = "";
				// Card title example: program title "Show", episode 3, item title "Pilot" gives
				// "Show - Ep. 3: Pilot"; without a program title it is just "Pilot".
				if (tituloTextCardView != null && item.getTitulo() != null && !"".equals(item.getTitulo())) {
					
					if (item.getMetadados()!=null && item.getMetadados().getProgramaCompleto()!= null && item.getMetadados().getProgramaCompleto().getTitulo() != null && !"".equals(item.getMetadados().getProgramaCompleto().getTitulo())) {
						tituloCard += item.getMetadados().getProgramaCompleto().getTitulo();
						// Both Integer.MIN_VALUE and 0 mean "no episode number", so no "Ep." part
						// is added.
						if (item.getMetadados().getNumero() != Integer.MIN_VALUE && item.getMetadados().getNumero() != 0)					
							tituloCard += ("".equals(tituloCard) ? "" : " - ")  + "Ep. " + item.getMetadados().getNumero();
					}
					
					tituloCard += (("".equals(tituloCard) ? "" : ": ")  + item.getTitulo());
					tituloTextCardView.setVisibility(View.VISIBLE);
					tituloTextCardView.setText(tituloCard);
				}
				
				// Same view variable reused for the subtitle, composed the same way from the
				// secondary titles.
				tituloTextCardView = ((TextView) v.findViewById(R.id.textViewMidiaCardSubtitulo));
				String subTitCard = "";
				if (tituloTextCardView != null && item.getTituloSecundario() != null && !"".equals(item.getTituloSecundario())) {
					
					if (item.getMetadados()!=null && item.getMetadados().getProgramaCompleto()!= null && item.getMetadados().getProgramaCompleto().getTituloSecundario() != null && !"".equals(item.getMetadados().getProgramaCompleto().getTituloSecundario())) {
						subTitCard += item.getMetadados().getProgramaCompleto().getTituloSecundario();
						
						if (item.getMetadados().getNumero() != Integer.MIN_VALUE && item.getMetadados().getNumero() != 0)					
							subTitCard += ("".equals(subTitCard) ? "" : " - ") + "Ep. " + item.getMetadados().getNumero();
					}					
					subTitCard += (("".equals(subTitCard) ? "" : ": ") + item.getTituloSecundario());
					tituloTextCardView.setVisibility(View.VISIBLE);
					tituloTextCardView.setText(subTitCard);
				}

				SmartImageView imageView = (SmartImageView) v.findViewById(R.id.imageViewMidiaImagem);
				ImageView midiasImageLayout = (ImageView) v.findViewById(R.id.borderImageViewMetadadosImagem);

				// Prefers the low-resolution image, falls back to the low-resolution thumb; with
				// neither, the image, progress bar and border stay as the layout defines them.
				if (imageView != null) {
				
					/* Normal availability of image */
					String imagepath = null;
					if (item.getImagemBaixa() != null && !"".equals(item.getImagemBaixa())) {
						imagepath = item.getImagemBaixa();
					}
					
					/* Thumb image in case of non existent general image */
					else if (item.getThumbBaixa() != null && !"".equals(item.getThumbBaixa())) {
						imagepath = item.getThumbBaixa();
					}
					
					if (imagepath != null) {
						// displayImage loads asynchronously; the progress bar is hidden at once
						// rather than when the download finishes.
						ImageLoader.getInstance().displayImage(imagepath, imageView);
						imageView.setVisibility(View.VISIBLE);
                                                if (progressBarImageView != null) {
                                                    progressBarImageView.setVisibility(View.INVISIBLE);
                                                }
                                                if (midiasImageLayout != null) {// load true image border
                                                    midiasImageLayout.setVisibility(View.VISIBLE);
                                                }
					}
				}
				
		
				TextView tempoTextView = null;
				tempoTextView = (TextView) v.findViewById(R.id.textViewMidiaTempo);
				if (tempoTextView != null) {
					if (item != null && item.getDuracao() != null && !"".equals(item.getDuracao())) {
						
						String duration = item.getDuracao();
						String[] durationSplit;
						// pad a single-digit leading field with a zero
						if (duration.length() == 1 || duration.length() == 4 || duration.length() == 7){
							duration = "0" + item.getDuracao();
						}
						
						durationSplit = duration.split(":");
						// The hour field is dropped when it is zero, so "00:05:30" shows "05:30";
						// a minutes:seconds value such as "00:45" has no hour field and shows as is.
						duration = durationSplit.length > 2 && durationSplit[0].equals("00") ? durationSplit[1] + ":" + durationSplit[2] : duration;
						
						tempoTextView.setText(duration);
						
						tempoTextView.setVisibility(View.VISIBLE);
					}
				}

				// Program name is shown upper-cased with the device's default locale.
				TextView programaTextView = (TextView) v.findViewById(R.id.textViewMidiaPrograma);
				if (programaTextView != null && item.getMetadados() != null && item.getMetadados().getPrograma() != null && !"".equals(item.getMetadados().getPrograma())) {
					programaTextView.setText(item.getMetadados().getPrograma().toUpperCase(Locale.getDefault()));
					programaTextView.setVisibility(View.VISIBLE);
				}
				// Custom branch: the layout must contain relativeLayoutMidiaMetadados and a title
				// view whose parent is a RelativeLayout, and the item must have metadata, since
				// none of these are null-checked here.
				if (v.getResources().getBoolean(R.bool.is_custom_metadados)) {
							
					RelativeLayout relativeLayoutMetadados = ((RelativeLayout) v.findViewById(R.id.relativeLayoutMidiaMetadados)); 
					relativeLayoutMetadados.setGravity(Gravity.CENTER);
					// The title is no longer vertically centred on its own; the metadata
					// container's gravity now centres it instead.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tituloTextView.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);// 0 removes the rule
					tituloTextView.setLayoutParams(layoutParams);
					
					RelativeLayout relativeLayoutDetalhes = ((RelativeLayout) v.findViewById(R.id.detalhesItemMidiaCustom));
					if (relativeLayoutDetalhes != null) {
						relativeLayoutDetalhes.setVisibility(View.VISIBLE);
					}					
					
					TextView metadadoTextView = null;
                	metadadoTextView = (TextView) v.findViewById(R.id.textViewMetadadosTPreparo);
					// Preparation time and its icon appear only together, and only when the text
					// is non-empty.
					if (metadadoTextView != null && item.getMetadados().getTempoPreparo() != null && !"".equals(item.getMetadados().getTempoPreparo())) {
                		
						ImageView iconeImageView = null;
						iconeImageView = (ImageView) v.findViewById(R.id.imageViewMetadadosTPreparo);
                		if (iconeImageView != null) {
                			iconeImageView.setImageResource(R.drawable.metadados2);
                			iconeImageView.setVisibility(View.VISIBLE);
                		}
                		
                		metadadoTextView.setText(item.getMetadados().getTempoPreparo());
	                	metadadoTextView.setVisibility(View.VISIBLE);
	                }

	                // Difficulty follows the same rule with its own icon.
	                metadadoTextView = (TextView) v.findViewById(R.id.textViewMetadadosDific);
					if (metadadoTextView != null && item.getMetadados().getDificuldade() != null && !"".equals(item.getMetadados().getDificuldade())) {

						ImageView iconeImageView = null;
						iconeImageView = (ImageView) v.findViewById(R.id.imageViewMetadadosDific);
                		if (iconeImageView != null) {
                			iconeImageView.setImageResource(R.drawable.metadados4);
                			iconeImageView.setVisibility(View.VISIBLE);
                		}
						
                		metadadoTextView.setText(item.getMetadados().getDificuldade());
	                	metadadoTextView.setVisibility(View.VISIBLE);
	                }
	            	}
					else {
						
						// Default branch: still dereferences getMetadados() without a null check,
						// so items reaching it need metadata.
						LinearLayout relativeLayoutDetalhes = ((LinearLayout) v.findViewById(R.id.detalhesItemMidiaPadrao));
						if (relativeLayoutDetalhes != null) {
							relativeLayoutDetalhes.setVisibility(View.VISIBLE);
						}
						
		                TextView duracaoTextView = null;
		                duracaoTextView = (TextView) v.findViewById(R.id.textViewMidiaDuracaoAnoPaises);
		                String duracaoAnoPaises = "";
		                Boolean showSubtraco = false;
	                	if (item.getDuracao() != null && !"".equals(item.getDuracao())) {
                            // Whole minutes: "01:05:30" gives 65, a minutes:seconds "05:30" gives 5.
                            // A non-numeric field throws NumberFormatException. The field is
                            // rewritten for every row and only read on the next line.
                            duracao = AppCommon.duracaoEmMinutos(item.getDuracao());
                    		
                    		// Example: "01:05:30" gives "65 min".
                    		duracaoAnoPaises += duracao + " min";
                    		showSubtraco = true;
	                	}
	                	if (item.getMetadados().getData() != null && !"".equals(item.getMetadados().getData())) {
	                    	
	                    	if (showSubtraco) {
	                    		duracaoAnoPaises += " - ";
	                    	}
	                    	// Only the first four characters of the date are shown as the year; a
	                    	// shorter non-empty date string throws
	                    	// StringIndexOutOfBoundsException.
	                    	duracaoAnoPaises += item.getMetadados().getData().substring(0, 4);
	                    	showSubtraco = true;
	                    }
	                	if (item.getMetadados().getPaises() != null && item.getMetadados().getPaises().size() > 0) {
	                		
	                		if (showSubtraco) {
	                    		duracaoAnoPaises += " - ";
	                    	}
	                		
	                		// Each country is followed by ", ", and the trailing one is cut below.
	                		for (String pais : item.getMetadados().getPaises()) {
	                        	duracaoAnoPaises += pais + ", ";
	                        }
	                	}
	                	
	                	// Drops the last two characters of a dangling separator, e.g. "65 min -
	                	// BR, US, " becomes "65 min - BR, US".
	                	if (duracaoAnoPaises.endsWith(", ") || duracaoAnoPaises.endsWith("- ")) {
	                		duracaoAnoPaises = duracaoAnoPaises.substring(0, duracaoAnoPaises.length() - 2);
                    	}
	                	
	                	if (duracaoTextView != null && !"".equals(duracaoAnoPaises)) {
	                		duracaoTextView.setText(duracaoAnoPaises);
	                		duracaoTextView.setVisibility(View.VISIBLE);
	                	}
		                
		                // isHd() is a Boolean, so null is checked before unboxing; null counts as
		                // not HD.
		                if (item.isHd() != null && item.isHd()) {
	                		ImageView hdImageView = null;
	                		hdImageView = (ImageView) v.findViewById(R.id.imageViewMidiaHd);
	                		if (hdImageView != null) {
	                			hdImageView.setImageResource(R.drawable.hd);
	                			hdImageView.setVisibility(View.VISIBLE);
	                		}
	                	}
		                
		                // Season and episode are built as HTML so the numbers render bold.
		                TextView metadadoTextView = (TextView) v.findViewById(R.id.textViewMidiaMetadados);
		                if (metadadoTextView != null) {
		                	Boolean podeQuebrarLinha = false;
			                String metadados = "";
			                DisplayMetrics displaymetrics = new DisplayMetrics();
			                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			                if (item.getMetadados().getTemporada() != Integer.MIN_VALUE && item.getMetadados().getTemporada() != 0) {
			                	// Screens wider than 480 pixels get the full labels; narrower ones
			                	// get the abbreviated "Temp.:" and "Ep.:".
			                	if (displaymetrics.widthPixels > 480) {
			                		metadados += "Temporada: <b>" + item.getMetadados().getTemporada() + "</b>";
			                	}
			                	else {
			                		metadados += "Temp.: <b>" + item.getMetadados().getTemporada() + "</b>";
			                	}
			                	podeQuebrarLinha = true;
			                }
		                	
		                	if (item.getMetadados().getNumero() != Integer.MIN_VALUE && item.getMetadados().getNumero() != 0) {
		                		if (podeQuebrarLinha) {
		                			// Non-breaking entities keep a visible gap, since HTML
		                			// rendering collapses ordinary repeated spaces.
		                			metadados += "&nbsp;&nbsp;&nbsp;";
		                		}
		                		if (displaymetrics.widthPixels > 480) {
		                			metadados += "Epis\u00f3dio: <b>" + item.getMetadados().getNumero() + "</b>";
			                	}
			                	else {
			                		metadados += "Ep.: <b>" + item.getMetadados().getNumero() + "</b>";
			                	}
		                	}
		                	
		                	// With neither season nor episode the metadata view stays untouched
		                	// and the title may use three lines instead.
		                	if ("".equals(metadados)) {
		                		
		                		if (tituloTextView != null) {
		                			tituloTextView.setMaxLines(3);
		                		}
		                	}
		                	else {
		                		// Example on a wide screen with season 2, episode 5: "Temporada:
		                		// 2" and the episode label with 5, numbers in bold.
		                		metadadoTextView.setText(Html.fromHtml(metadados));
		                	}
		                }
					}
			}
		}
		return v;
	};

}
