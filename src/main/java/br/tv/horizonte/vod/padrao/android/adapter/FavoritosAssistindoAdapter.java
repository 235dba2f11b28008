/*
 * Builds each row of a list of Midia for a fragment, inflating a fresh row view per call and
 * filling an image, a duration, an edit-mode checkbox and a composed title. A resource flag then
 * picks one of two blocks. The first is an availability block, driven by whether the media's
 * validity end date parses. The second is a custom block with preparation time and difficulty.
 * Only an available row gets a progress bar: createProgressBar inserts it and stores the duration
 * in minutes in a field that updateProgressBar then reads, so creation must come before each
 * update.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.custom.SaundProgressBar;
import br.tv.horizonte.vod.padrao.android.task.ProgressTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Progress;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class FavoritosAssistindoAdapter extends ArrayAdapter<Midia> {
	/**
	 * getCount and getItem read this list directly rather than going through the superclass.
	 */
	private ArrayList<Midia> midias = null;
	private SherlockFragment fragment = null;
	/**
	 * Kept from the fragment for the inflater, resources and strings; the superclass gets the
	 * application context instead.
	 */
	private Activity activity = null;
	private int resourceId = Integer.MIN_VALUE;
	/**
	 * One checked flag per row index, static so it is shared by every instance of this adapter;
	 * getView only ever appends false entries, and nothing here removes or resets them.
	 */
	public static ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	ListView listView = null;
	private long vodUser = Long.MIN_VALUE;

	/**
	 * Duration in minutes written by createProgressBar and read by updateProgressBar; being a
	 * single field, it holds the value from the latest createProgressBar call.
	 */
	private int duracao = Integer.MIN_VALUE;

	/**
	 * Edit mode flag; while true, getView makes each row's checkbox visible.
	 */
	private boolean show = false;

	public FavoritosAssistindoAdapter(SherlockFragment fragment, int resourceId, ArrayList<Midia> midias, long vodUser) {
		super(fragment.getActivity().getApplicationContext(), resourceId, midias);

		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.resourceId = resourceId;
		this.midias = midias;
		this.vodUser = vodUser;
	}

	@Override
	public int getCount() {
		return midias.size();
	}

	@Override
	public Midia getItem(int index) {
		return midias.get(index);
	}

	/**
	 * notifyDataSetChanged makes the list call getView again, and since each row is inflated anew,
	 * switching the flag off leaves checkboxes at whatever visibility the layout declares.
	 */
	public void setEditMode(boolean show) {
		this.show = show;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and the recycled view argument is ignored, so every
		// view starts from the layout's defaults; the code below only ever switches parts to
		// VISIBLE and relies on that.
		View itemView = inflater.inflate(this.resourceId, null);

		// Edit mode checkbox
		CheckBox cb = (CheckBox) itemView.findViewById(R.id.check);

		// Recupera a midia para o índice atual
		if (this.getCount() > 0) {
			Midia midia = this.getItem(index);
			if (midia != null) {
				// Becomes true only when the validity end date parses in the default-details
				// branch; it stays false in the custom branch, so those rows never get a progress
				// bar.
				Boolean isDisponivel = false;

				// Popula imagem
				SmartImageView smartImageViewFavoritoAssistindoImagem = (SmartImageView) itemView
						.findViewById(R.id.imageViewFavoritoAssistindoImagem);
				ImageView smartImageViewFavoritoAssistindoImagemBorder = (ImageView) itemView
						.findViewById(R.id.borderImageViewMetadadosImagem);

				// The image is loaded only for a non-empty low-resolution URL, while the border
				// below is shown regardless.
				if (smartImageViewFavoritoAssistindoImagem != null && midia.getImagemBaixa() != null
						&& !"".equals(midia.getImagemBaixa())) {
					ImageLoader.getInstance().displayImage(midia.getImagemBaixa(),
							smartImageViewFavoritoAssistindoImagem);
					smartImageViewFavoritoAssistindoImagem.setVisibility(View.VISIBLE);
				}

				if (smartImageViewFavoritoAssistindoImagemBorder != null) {
					smartImageViewFavoritoAssistindoImagemBorder.setVisibility(View.VISIBLE);
				}

				// Popula o tempo da mídia
				TextView textViewFavoritoAssistindoTempo = (TextView) itemView
						.findViewById(R.id.textViewFavoritoAssistindoTempo);

				if (textViewFavoritoAssistindoTempo != null && midia.getDuracao() != null
						&& !"".equals(midia.getDuracao())) {
					// Durations of length 1, 4 or 7 lack a leading zero in their first segment:
					// "7" becomes "07", "5:30" becomes "05:30" and "1:02:03" becomes "01:02:03".
					String tempo = "";

					// Ajusta o tempo para dois digitos por segmento
					if (midia.getDuracao().length() == 1 || midia.getDuracao().length() == 4 || midia.getDuracao().length() == 7)
						tempo = "0" + midia.getDuracao();
					else
						tempo = midia.getDuracao();

					String split[] = tempo.split(":");

					// A zero hour segment is dropped, so "00:12:34" shows as "12:34"; a
					// minutes:seconds value such as "00:45" has no hour segment and shows as is.
					if (split.length > 2 && split[0].equals("00"))
						textViewFavoritoAssistindoTempo.setText(split[1] + ":" + split[2]);
					else
						textViewFavoritoAssistindoTempo.setText(tempo);

					textViewFavoritoAssistindoTempo.setVisibility(View.VISIBLE);
				}

				// Popula edit mode checkbox
				if (cb != null) {
					if (this.show) {
						cb.setVisibility(View.VISIBLE);
					}

					// Adds the false entries still missing for indices 0..n-1, so redrawing a row
					// neither grows the list nor shifts the entries already there.
					for (int i = itemChecked.size(); i < this.getCount(); ++i) {
						itemChecked.add(i, false);
					}
				}

				// Popula o card com TituloPrograma - Ep. Numero: TituloMidia
				TextView textViewFavoritoAssistindoCardTitulo = (TextView) itemView
						.findViewById(R.id.textViewFavoritoAssistindoCardTitulo);

				// For program "Show", episode 3 and title "Pilot" this builds "Show - Ep. 3:
				// Pilot"; an episode number of 0 or Integer.MIN_VALUE is left out, and without a
				// program title only the media title is shown.
				String tituloMidia = "";

				if (textViewFavoritoAssistindoCardTitulo != null && midia.getTitulo() != null
						&& !"".equals(midia.getTitulo())) {

					if (midia.getMetadados() != null && midia.getMetadados().getProgramaCompleto() != null
							&& midia.getMetadados().getProgramaCompleto().getTitulo() != null && !"".equals(midia.getMetadados().getProgramaCompleto().getTitulo())) {

						tituloMidia += midia.getMetadados().getProgramaCompleto().getTitulo();

						if (midia.getMetadados().getNumero() != Integer.MIN_VALUE && midia.getMetadados().getNumero() != 0) {
							tituloMidia += ("".equals(tituloMidia) ? "" : " - ") + "Ep. " + midia.getMetadados().getNumero();
						}
					}

					tituloMidia += ("".equals(tituloMidia) ? "" : ": ") + midia.getTitulo();

					textViewFavoritoAssistindoCardTitulo.setVisibility(View.VISIBLE);
					textViewFavoritoAssistindoCardTitulo.setText(tituloMidia);
				}

				// The is_custom_metadados resource picks between the availability block and the
				// custom preparation and difficulty block.
				if (!itemView.getResources().getBoolean(R.bool.is_custom_metadados)) {

					LinearLayout linearLayoutItemMidiaDetalhesPadrao = (LinearLayout) itemView
							.findViewById(R.id.detalhesItemMidiaPadrao);

					if (linearLayoutItemMidiaDetalhesPadrao != null) {
						linearLayoutItemMidiaDetalhesPadrao.setVisibility(View.VISIBLE);
					}

					// Exibe o padrao de texto e icone da vigencia de acordo com
					// a data recuperada
					ImageView imageViewFavoritoAssistindoVigencia = (ImageView) itemView
							.findViewById(R.id.imageViewFavoritoAssistindoVigencia);
					TextView textViewFavoritoAssistindoTituloVigencia = (TextView) itemView
							.findViewById(R.id.textViewFavoritoAssistindoTituloVigencia);

					if (imageViewFavoritoAssistindoVigencia != null
							&& textViewFavoritoAssistindoTituloVigencia != null) {

						// Verifica se a midia possui informacao de vigencia.
						if (midia.getVigente() && midia.getVigenciaAtualFim() != null
								&& !"".equals(midia.getVigenciaAtualFim())) {

							Calendar dataFim = new GregorianCalendar();
							// The parsed end date is shown only as day/month/year; a string that
							// does not match this pattern goes to the catch, and the row counts as
							// unavailable.
							DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault());

							try {
								dataFim.setTime(format.parse(midia.getVigenciaAtualFim()));

								imageViewFavoritoAssistindoVigencia.setImageResource(R.drawable.dat);
								textViewFavoritoAssistindoTituloVigencia.setText(activity.getResources().getString(
										R.string.favorito_assistindo_titulo_vigencia)
										+ " ");
								textViewFavoritoAssistindoTituloVigencia.setVisibility(View.VISIBLE);

								// The variable is reused for the separate date view, so the label
								// and the formatted date land in two different TextViews.
								textViewFavoritoAssistindoTituloVigencia = (TextView) itemView
										.findViewById(R.id.textViewFavoritoAssistindoVigencia);
								textViewFavoritoAssistindoTituloVigencia.setText(new SimpleDateFormat("dd/MM/yyyy",
										Locale.getDefault()).format(dataFim.getTime()));
								textViewFavoritoAssistindoTituloVigencia.setVisibility(View.VISIBLE);

								isDisponivel = true;
							} catch (ParseException ex) {

								Log.d("FavoritosAssistindoFragment", "Data com formato inesperado: " + midia.getVigenciaAtualFim());

								imageViewFavoritoAssistindoVigencia.setImageResource(R.drawable.datx);
								textViewFavoritoAssistindoTituloVigencia.setText(ApiCommon.getTipoMidia(midia.getNatureza())
										+ " "
										+ activity.getResources().getString(
										R.string.favorito_assistindo_titulo_vigencia_nao_disponivel)
										+ "");
								textViewFavoritoAssistindoTituloVigencia.setVisibility(View.VISIBLE);

							}
						} else {
							// No current validity, or no end date, gives the same unavailable icon
							// and text as a parse failure.
							imageViewFavoritoAssistindoVigencia.setImageResource(R.drawable.datx);
							textViewFavoritoAssistindoTituloVigencia.setText(ApiCommon.getTipoMidia(midia.getNatureza())
									+ " "
									+ activity.getResources().getString(
									R.string.favorito_assistindo_titulo_vigencia_nao_disponivel) + "");
							textViewFavoritoAssistindoTituloVigencia.setVisibility(View.VISIBLE);
						}
					}

					// Verifica se o titulo esta disponivel para transmissao da
					// midia
					if (!isDisponivel)
						itemView.findViewById(R.id.imageViewFavoritoAssistindoThumbNaoDisponivel).setVisibility(
								View.VISIBLE);

					// Recupera textview do titulo da midia para que este possa
					// ser formatado
					// de acordo com a vigencia da midia
					TextView textViewFavoritoAssistindoTitulo = (TextView) itemView
							.findViewById(R.id.textViewFavoritoAssistindoTitulo);

					if (textViewFavoritoAssistindoTitulo != null && midia.getTitulo() != null
							&& !"".equals(midia.getTitulo())) {

						// Unavailable media get the title in the not-available colour; available
						// ones keep the layout's colour.
						if (!isDisponivel)
							textViewFavoritoAssistindoTitulo.setTextColor(this.activity.getResources().getColor(
									R.color.favorito_assistindo_titulo_nao_disponivel));

						textViewFavoritoAssistindoTitulo.setText(midia.getTitulo());

						textViewFavoritoAssistindoTitulo.setVisibility(View.VISIBLE);
					}
				} else {
					RelativeLayout relativeLayoutItemMidiaDetalhesCustom = (RelativeLayout) itemView
							.findViewById(R.id.detalhesItemMidiaCustom);

					if (relativeLayoutItemMidiaDetalhesCustom != null) {
						relativeLayoutItemMidiaDetalhesCustom.setVisibility(View.VISIBLE);
					}

					// Tempo de preparo da midia
					TextView textViewMetadadosTPreparo = (TextView) itemView.findViewById(R.id.textViewMetadadosTPreparo);

					// Each custom metadata item and its icon are shown only when its value is
					// non-empty.
					if (textViewMetadadosTPreparo != null && midia.getMetadados().getTempoPreparo() != null
							&& !"".equals(midia.getMetadados().getTempoPreparo())) {

						ImageView imageViewMetadadosTPreparo = (ImageView) itemView
								.findViewById(R.id.imageViewMetadadosTPreparo);

						if (imageViewMetadadosTPreparo != null) {
							imageViewMetadadosTPreparo.setImageResource(R.drawable.metadados2);
							imageViewMetadadosTPreparo.setVisibility(View.VISIBLE);
						}

						textViewMetadadosTPreparo.setText(midia.getMetadados().getTempoPreparo());
						textViewMetadadosTPreparo.setVisibility(View.VISIBLE);
					}

					// Nivel de dificuldade da midia
					TextView textViewMetadadosDific = (TextView) itemView.findViewById(R.id.textViewMetadadosDific);

					if (textViewMetadadosDific != null && midia.getMetadados().getDificuldade() != null
							&& !"".equals(midia.getMetadados().getDificuldade())) {

						ImageView imageViewMetadadosDific = (ImageView) itemView
								.findViewById(R.id.imageViewMetadadosDific);

						if (imageViewMetadadosDific != null) {
							imageViewMetadadosDific.setImageResource(R.drawable.metadados4);
							imageViewMetadadosDific.setVisibility(View.VISIBLE);
						}

						textViewMetadadosDific.setText(midia.getMetadados().getDificuldade());
						textViewMetadadosDific.setVisibility(View.VISIBLE);
					}
				}

				// Verifica se a mídia está disponível para ser assistida
				// (transmitida) e realiza as operações necessárias; isDisponivel
				// só é conhecido depois da vigência acima
				if (isDisponivel) {
					// The exibe_progress_bar resource can turn progress bars off for every row.
					if (activity.getResources().getBoolean(R.bool.exibe_progress_bar)) {
						createProgressBar(itemView, midia);

						// A Midia that already holds a Progress is drawn at once; otherwise a
						// ProgressTask is started with this adapter, the row view, the Midia and
						// the user id, and here the bar keeps createProgressBar's defaults.
						if (midia.getProgress() == null) {
							// Obtém informações sobre o progresso da mídia na chamada
							// assíncrona
							new ProgressTask(fragment, this, itemView, midia, this.vodUser,
									true).execute();
						} else {
							updateProgressBar(itemView, midia);
						}
					}
				} else {
					itemView.setSoundEffectsEnabled(true);
				}
			}
		}

		return itemView;
	}

	/**
	 * Puts a progress bar block into the row's linearLayoutFavoritoAssistindoProgressBar
	 * container, reusing one already found in the row or inflating a new one. Nothing is added
	 * when the media has no duration. It sets the duracao field that updateProgressBar uses, so it
	 * must run first for the same row.
	 */
	public void createProgressBar(View view, Midia midia) {
		// Popula progressbar
		// Cria layout progress bar para insercao na view se ainda não existir
		LinearLayout linearLayoutProgressBar;

		// Cria nova view caso a midia ainda nao possua uma com o ID conhecido
		if (view.findViewById(R.id.linearLayoutProgressBar) == null) {
			// Pega o XML da progressbar
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			linearLayoutProgressBar = (LinearLayout) inflater.inflate(R.layout.fragment_midia_progress_bar, null);
		} else
			linearLayoutProgressBar = (LinearLayout) view.findViewById(R.id.linearLayoutProgressBar);

		if (linearLayoutProgressBar != null && midia.getDuracao() != null && !"".equals(midia.getDuracao())) {

			// Separa a duracao nos minutos
			this.duracao = AppCommon.duracaoEmMinutos(midia.getDuracao());

			// Adiciona a duracao total no container da progress bar
			TextView textViewDuracaoTotalProgressBar = (TextView) linearLayoutProgressBar
					.findViewById(R.id.textViewProgressBarDuracaoTotal);

			if (textViewDuracaoTotalProgressBar != null) {
				textViewDuracaoTotalProgressBar.setText(this.duracao + " min");
			}

			// Adiciona titulo do progresso
			TextView textViewProgressBarStatus = (TextView) linearLayoutProgressBar
					.findViewById(R.id.textViewProgressBarStatus);

			if (textViewProgressBarStatus != null) {
				// Starts with the not-watched status; updateProgressBar replaces it for a
				// successful Progress with a non-zero result.
				textViewProgressBarStatus.setText(activity.getResources().getString(
						R.string.progress_bar_status_nao_assistiu));
			}

			LinearLayout linearLayoutFavoritoAssistindoProgressBar = (LinearLayout) view
					.findViewById(R.id.linearLayoutFavoritoAssistindoProgressBar);

			if (linearLayoutFavoritoAssistindoProgressBar != null) {
				// setPadding takes pixels, so this adds 10 px below the container before the bar
				// is attached.
				linearLayoutFavoritoAssistindoProgressBar.setPadding(0, 0, 0, 10);
				linearLayoutFavoritoAssistindoProgressBar.addView(linearLayoutProgressBar);
			}
		}
	}

	/**
	 * Fills the bar created by createProgressBar from the Midia's Progress, reading the result as
	 * a percentage; nothing changes when the row has no bar, there is no Progress, or it did not
	 * succeed.
	 */
	public void updateProgressBar(View view, Midia midia) {
		// Pega o XML da progressbar
		LinearLayout linearLayoutProgressBar = (LinearLayout) view.findViewById(R.id.linearLayoutProgressBar);

		Progress progress = midia.getProgress();

		if (linearLayoutProgressBar != null && progress != null && progress.getSucesso()) {
			// Adiciona a progress bar
			SaundProgressBar saundProgressBarLib = (SaundProgressBar) linearLayoutProgressBar
					.findViewById(R.id.progressBarProgresso);

			if (saundProgressBarLib != null) {
				// A result above 0 and below 2 is drawn as 2, so a barely started media still
				// shows a visible sliver; any other result is rounded up.
				if (progress.getResultado() > 0 && progress.getResultado() < 2)
					saundProgressBarLib.setProgress(2);
				else
					saundProgressBarLib.setProgress((int) Math.ceil(progress.getResultado()));
			}

			// Adiciona a duracao parcial no container da progress bar
			if (progress.getResultado() > 0) {
				TextView textViewDuracaoProgressBar = (TextView) linearLayoutProgressBar
						.findViewById(R.id.textViewProgressBarDuracao);

				if (textViewDuracaoProgressBar != null) {
					String unidade = " min";

					// Share of the duracao field already watched; 4.5 minutes shows as "4 min"
					// because the cast below truncates, and a value under one minute such as 0.45
					// becomes 27 "seg".
					double duracaoParcial = this.duracao * (progress.getResultado() / 100);

					// Verifica se o valor e menor que 1 minuto. Caso seja,
					// multiplicará a variavel por 60 para expressar o valor em
					// segundos.
					if (duracaoParcial < 1) {
						duracaoParcial = duracaoParcial * 60;
						unidade = " seg";
					}

					textViewDuracaoProgressBar.setText((int) duracaoParcial + unidade);
				}
			}

			// Adiciona status do progresso
			TextView textViewProgressBarStatus = (TextView) linearLayoutProgressBar
					.findViewById(R.id.textViewProgressBarStatus);

			if (textViewProgressBarStatus != null) {
				// A zero result keeps the not-watched status. Otherwise the watch date is parsed
				// with a pattern that has a space and no T, unlike the validity date. It is then
				// shown as day/month/year in its own TextView.
				if (progress.getResultado() == 0) {
					textViewProgressBarStatus.setText(activity.getResources().getString(
							R.string.progress_bar_status_nao_assistiu));
				} else {
					Calendar dataAssistido = new GregorianCalendar();
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());

					try {
						dataAssistido.setTime(format.parse(progress.getData()));
						String dataConvertida = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dataAssistido
								.getTime());

						textViewProgressBarStatus.setText(activity.getResources().getString(
								R.string.progress_bar_status_assistiu));

						// Reuses the variable for the separate date view, leaving the watched
						// label in the status view.
						textViewProgressBarStatus = (TextView) linearLayoutProgressBar
								.findViewById(R.id.textViewProgressBarStatusData);
						textViewProgressBarStatus.setText(dataConvertida);
					} catch (ParseException ex) {
						Log.d("MetadadosFragment", "Formato de data de progresso invalido: " + progress.getData());

						// Parsing fails before the variable is reassigned, so this clears the
						// status label itself and the date view keeps its layout text.
						textViewProgressBarStatus.setText("");
					}
				}
			}
		}
	}
}
