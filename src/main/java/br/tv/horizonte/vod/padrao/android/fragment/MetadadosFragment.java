/*
 * Fills a media detail screen from a Midia taken from the host activity's intent. onCreate reads
 * that extra and draws it at once through updateMetadados, or starts MetadadosTask when there is
 * none. It then sends analytics, starts CheckFavoritoTask when there is a logged-in session with
 * an unexpired token, and starts MidiasRelacionadasTask. The broadcast receivers for these tasks
 * are registered in onResume and unregistered in onPause. The favorite button runs its add and
 * delete calls on background threads and reports back through mHandler, which shows a toast and
 * closes the shared progressDialog. Every view is looked up through the host activity rather than
 * through a view of the fragment's own, and a view missing from the current layout skips its
 * section. The fields activity, midia, duracao, vodUser and checkFavorito carry state between
 * onCreate, the update methods and the click listeners.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.LoginActivity;
import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.NativePlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.PlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VitamioPlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.EllipsizingTextView;
import br.tv.horizonte.vod.padrao.android.custom.SaundProgressBar;
import br.tv.horizonte.vod.padrao.android.receiver.CheckFavoritoReceiver;
import br.tv.horizonte.vod.padrao.android.receiver.MetadadosReceiver;
import br.tv.horizonte.vod.padrao.android.receiver.MidiasRelacionadasReceiver;
import br.tv.horizonte.vod.padrao.android.task.CheckFavoritoTask;
import br.tv.horizonte.vod.padrao.android.task.MetadadosTask;
import br.tv.horizonte.vod.padrao.android.task.MidiasRelacionadasTask;
import br.tv.horizonte.vod.padrao.android.task.ProgressTask;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Metadados.FichaTecnica;
import br.tv.horizonte.vod.padrao.android.vo.Metadados.Lutador;
import br.tv.horizonte.vod.padrao.android.vo.Metadados.Profissional;
import br.tv.horizonte.vod.padrao.android.vo.Metadados.Tema;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midia.Metrica;
import br.tv.horizonte.vod.padrao.android.vo.Midias;
import br.tv.horizonte.vod.padrao.android.vo.Progress;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Suppresses the lint warning raised by mHandler, an anonymous Handler subclass that keeps a
 * reference to this fragment.
 */
@SuppressLint({ "HandlerLeak" })
public class MetadadosFragment extends BaseFragment {

	// Each receiver calls back into this fragment. They are registered in onResume and
	// unregistered in onPause and onDestroy.
	private BroadcastReceiver metadadosReceiver = new MetadadosReceiver(this);
	private BroadcastReceiver checkFavoritoReceiver = new CheckFavoritoReceiver(this);
	private BroadcastReceiver midiasRelacionadasReceiver = new MidiasRelacionadasReceiver(this);

	// Host activity, cached in onCreate. All later methods call it without checking for null, so
	// they expect onCreate to have run first.
	private BaseActivity activity = null;
	// Media shown on screen. It comes from the intent in onCreate or from setMidia. The click
	// listeners read it as MetadadosFragment.this.midia because the parameter of updateMetadados
	// hides this field inside that method.
	private Midia midia = null;
	// Empty by default. onCreate uses it as the tracked view name only if setPathSlug stored a
	// non-empty value before onCreate ran.
	private String pathSlug = "";
	// Total length in whole minutes, read by updateProgressBar for the watched time. The parses of
	// the media's own duration set it; related items parse theirs into a local.
	private int duracao = 0;
	// Long.MIN_VALUE means onCreate found no valid session (or the media has no id). onResume
	// restarts the screen when it still holds this value but such a session now exists.
	private long vodUser = Long.MIN_VALUE;
	// Latest favorite state given to updateBtnFavorito. The button listener reads getResultado
	// through this field and flips it after a successful add or delete.
	private ApiSuccessCheck checkFavorito = null;
	// One dialog shared by showLoading, mHandler and the offline branches. It is built in
	// onCreate, before any of them can run.
	private ProgressDialog progressDialog = null;

	// Builds a fragment with no arguments. The media is read later from the host activity's intent
	// in onCreate.
	public static MetadadosFragment newInstance(String text) {
		return new MetadadosFragment();
	}

	// Runs the load sequence in this order: loading view, media, analytics view, metric events,
	// favorite check and related media. The later steps read midia, so the media has to be settled
	// first.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getBaseActivity();
		// Built before anything else so that showLoading and mHandler always have a dialog to show
		// and dismiss.
		progressDialog = new ProgressDialog(activity);

		// Its return value is ignored, so loading continues even when there is no connection.
		HttpCommon.checkConnection(activity);

		// The activity's own loading view. updateMidiasRelacionadas ends it with
		// activity.dismissLoading.
		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}

		// With a Midia extra the screen is drawn now. Otherwise MetadadosTask starts while midia
		// is still null, and its broadcast reaches metadadosReceiver once onResume has registered
		// it.
		if (getActivity().getIntent().getSerializableExtra("midia") != null) {
			midia = (Midia) getActivity().getIntent().getSerializableExtra(
					"midia");
			updateMetadados(midia);
		} else {
			new MetadadosTask(this, midia).execute();
		}

		if (activity != null) {
			// A non-empty pathSlug takes priority. Otherwise the view is named
			// getTipoMidiaSlug(natureza) + "/" + slug, and is only tracked when both natureza and
			// slug are present.
			if (!"".equals(pathSlug) && getPathSlug() != null) {
				// Google Analytics
				AppCommon
						.getVodApplication(activity)
						.trackView(getPathSlug());
			} else if (midia != null && midia.getNatureza() != null
					&& midia.getSlug() != null) {
				// Google Analytics
				AppCommon
						.getVodApplication(activity)
						.trackView(
								ApiCommon.getTipoMidiaSlug(midia.getNatureza())
										+ "/" + midia.getSlug());
			}
		}

		// Google Analytics
		if (midia != null && midia.getMetricas() != null) {
			// Each metric is sent as an analytics event only when its operacao is exactly
			// "_trackEvent" and categoria, acao and rotulo are all non-null. Other operations are
			// skipped.
			for (Metrica metrica : midia.getMetricas()) {
				if (metrica.getOperacao() != null) {
					if ("_trackEvent".equals(metrica.getOperacao())) {
						if (activity != null && metrica != null
								&& metrica.getCategoria() != null
								&& metrica.getAcao() != null
								&& metrica.getRotulo() != null) {
							AppCommon.getVodApplication(activity).trackEvent(
									metrica.getCategoria(),
									metrica.getAcao(), metrica.getRotulo(),
									null);
						}
					}
				}
			}
		}

		// Long.MIN_VALUE marks a media with no id, which onResume also checks. The favorite check
		// and the related-media request both need a real id and are skipped without one.
		if (activity != null && midia.getId() != Long.MIN_VALUE) {
			// When getVodApplication or getUsuario is null, neither branch below runs, so the
			// later-watch button gets no listener here.
			if(AppCommon.getVodApplication(activity) != null &&
					AppCommon.getVodApplication(activity).getUsuario() != null){
				// A session counts as valid when the user reports success and the current time in
				// milliseconds is before the TOKEN_EXPIRACAO timestamp stored in AppPrefs. The
				// play buttons and onResume repeat this same test.
				if (AppCommon.getVodApplication(activity).getUsuario()
						.getSuccess()
						&& new Date().getTime() < new AppPrefs(
								activity)
								.getLong(activity,
										AppPrefs.TOKEN_EXPIRACAO)) {
					// CheckFavoritoTask -----------------------------------------------------//

					vodUser = AppCommon.getVodApplication(activity)
							.getUsuario().getVodUser();

					// vodUser has just been stored, and updateBtnFavorito's add and delete calls
					// reuse it. The id is sent as text, so id 42 becomes "42".
					new CheckFavoritoTask(
							activity, midia.getId() + "", vodUser).execute();
				} else {
					// Without a valid session the later-watch button opens LoginActivity. onResume
					// then notices the new session and restarts this screen.
					if (activity.findViewById(R.id.btnAssistirMaisTarde) != null) {
						activity.findViewById(R.id.btnAssistirMaisTarde)
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent i = new Intent(activity,
												LoginActivity.class);
										// The login screen opens only when checkConnection reports
										// a connection.
										if (HttpCommon
												.checkConnection(activity)) {
											startActivity(i);
										}
									}
								});
					}
				}
			}

			// MidiasRelacionadasTask
			// ------------------------------------------------//
			new MidiasRelacionadasTask(
					activity, midia.getId() + "").execute();
		}
	}

	// Writes every detail field of the given media into the activity's views, and may replace the
	// activity's loading state with the progress bar. Its parameter hides the midia field, but the
	// listeners it installs read the field. As side effects it sets the duracao field and may
	// start ProgressTask. Null media does nothing. Most sections also need getMetadados to be
	// non-null.
	public void updateMetadados(final Midia midia) {
		TextView textView = null;
		// Decides below whether the subtitle goes into its own view.
		Boolean hasTitulo = false;
		if (midia != null) {
			if (activity.getResources().getIdentifier("textViewMetadadosTitulo",
					"id", activity.getPackageName()) != 0) {
				textView = (TextView) activity
						.findViewById(R.id.textViewMetadadosTitulo);
				// Titulo do programa
				if (textView != null && midia.getTitulo() != null
						&& !"".equals(midia.getTitulo())) {
					
					textView.setText(midia.getTitulo());
					textView.setVisibility(View.VISIBLE);
					hasTitulo = true;
				}
			}
			if (activity.getResources().getIdentifier(
					"textViewMetadadosSubtitulo", "id", activity.getPackageName()) != 0) {
				// The subtitle view is fetched only when a title was shown. Otherwise textView
				// still holds the title view found above, or null, and the text below goes there.
				// The check compares tituloOriginal with titulo, while the text shown is
				// tituloSecundario.
				if (hasTitulo) {
					textView = (TextView) activity
							.findViewById(R.id.textViewMetadadosSubtitulo);
				}
				// Titulo original do programa
				if (textView != null && midia.getTituloOriginal() != null
						&& !"".equals(midia.getTituloOriginal())
						&& !midia.getTituloOriginal().equals(midia.getTitulo())) {
					
					textView.setText(midia.getTituloSecundario());
					textView.setVisibility(View.VISIBLE);
				}
			}

			if (activity.getResources().getIdentifier(
					"textViewMetadadosCardTitulo", "id", activity.getPackageName()) != 0) {
				// Titulo do programa
				TextView textViewCardTitulo = (TextView) activity
						.findViewById(R.id.textViewMetadadosCardTitulo);
				// Card title built as "<program title> - Ep. <n>: <title>". For example, program
				// "Show", numero 3 and title "Pilot" give "Show - Ep. 3: Pilot". Without a program
				// title it is just "Pilot".
				String tituloCard = "";
				if (textViewCardTitulo != null && midia.getTitulo() != null
						&& !"".equals(midia.getTitulo())) {

					if (midia.getMetadados() != null
							&& midia.getMetadados().getProgramaCompleto() != null
							&& midia.getMetadados().getProgramaCompleto()
									.getTitulo() != null
							&& !"".equals(midia.getMetadados()
									.getProgramaCompleto().getTitulo()))

					{
						// caso possua programaCompleto com titulo, sera o
						// cabecalho do CardTitulo
						tituloCard += midia.getMetadados().getProgramaCompleto()
								.getTitulo();
						// Integer.MIN_VALUE means no episode number, and 0 is skipped as well.
						// Either way the " - Ep. n" part is left out.
						if (midia.getMetadados().getNumero() != Integer.MIN_VALUE
								&& midia.getMetadados().getNumero() != 0) {
							tituloCard += ("".equals(tituloCard) ? "" : " - ")
									+ "Ep. " + midia.getMetadados().getNumero();
						}
					}
					
					// The ": " separator is added only when a program prefix was written, so a
					// bare title stays as it is.
					tituloCard += ("".equals(tituloCard) ? "" : ": ")
							+ midia.getTitulo();
					
					// Caso o titulo do cardTitulo seja atualizado, seu
					// visibility sera habilitado
					textViewCardTitulo.setVisibility(View.VISIBLE);
					textViewCardTitulo.setText(tituloCard);
				}
			}

			if (activity.getResources().getIdentifier(
					"textViewMetadadosCardSubtitulo", "id", activity.getPackageName()) != 0) {
				// Titulo secundario do programa
				TextView textViewCardSubtitulo = (TextView) activity
						.findViewById(R.id.textViewMetadadosCardSubtitulo);
				// Same scheme as the card title, using secondary titles. For example, program
				// subtitle "S", numero 2 and subtitle "T" give "S - Ep. 2: T".
				String subTitCard = "";
				if (textViewCardSubtitulo != null
						&& midia.getTituloSecundario() != null
						&& !"".equals(midia.getTituloSecundario())) {

					if (midia.getMetadados() != null
							&& midia.getMetadados().getProgramaCompleto() != null
							&& midia.getMetadados().getProgramaCompleto()
									.getTituloSecundario() != null
							&& !""
									.equals(midia.getMetadados()
											.getProgramaCompleto()
											.getTituloSecundario())) {

						// caso possua programaCompleto com titulo, sera o
						// cabecalho do CardSubtitulo
						subTitCard += midia.getMetadados()
								.getProgramaCompleto().getTituloSecundario();
						if (midia.getMetadados().getNumero() != Integer.MIN_VALUE
								&& midia.getMetadados().getNumero() != 0) {
							subTitCard += ("".equals(subTitCard) ? "" : " - ")
									+ "Ep. " + midia.getMetadados().getNumero();
						}
					}

					subTitCard += ("".equals(subTitCard) ? "" : ": ")
							+ midia.getTituloSecundario();
					
					

					// Caso o subTitulo do cardSubtitulo seja atualizado, seu
					// visibility sera habilitado
					textViewCardSubtitulo.setVisibility(View.VISIBLE);
					textViewCardSubtitulo.setText(subTitCard);
				}
			}


			// Icone play
			ImageView imageView = (ImageView) activity
					.findViewById(R.id.imageViewMetadadosPlay);
			// Frame drawn around the image. It is shown further down whenever the image view
			// exists.
			ImageView borderImageView = (ImageView) activity
					.findViewById(R.id.borderImageViewMetadadosImagem);
			
			if (imageView != null) {

				// Only a media whose vigente flag is set gets a play listener. The icon itself is
				// made visible either way.
				if(midia.getVigente()){
					imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
							Intent i;
							
							// Playback needs either a valid session, using the same test as
							// onCreate, or a media that is not fechado. Anything else goes to
							// LoginActivity.
							if ((AppCommon
								.getVodApplication(activity)
								.getUsuario().getSuccess()
								&& (new Date().getTime() < 
									new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO)))
								|| !MetadadosFragment.this.midia.isFechado()) {
							
								// The flag tells onResume, when the user comes back from the
								// player, to clear it and run ProgressTask again so the watched
								// time is current.
								AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);
								
									
								// VitamioPlayerVideoActivity is the default player.
								// is_globo_videos takes priority over use_player_nativo when both
								// are set.
								i = new Intent(getActivity(),
										VitamioPlayerVideoActivity.class);
								
								if (getResources().getBoolean(R.bool.is_globo_videos)){
									i = new Intent(getActivity(),
											PlayerVideoActivity.class);
								}
								else if (getResources().getBoolean(R.bool.use_player_nativo)){
									i = new Intent(getActivity(),
											NativePlayerVideoActivity.class);
								}
								
								// For a live entry the player gets getIdGloboVideos as text and a
								// separate Midia labelled from string resources, whose evento
								// title is the current title. The full midia is not attached in
								// that case.
								if(activity.getIntent().hasExtra("idAoVivo")){
									i.putExtra("idAoVivo", MetadadosFragment.this.midia.getIdGloboVideos() + "");
									
									Midia midiaAoVivo = new Midia();
									midiaAoVivo.setNatureza(getResources().getString(R.string.track_event_title_label));
									midiaAoVivo.setTitulo(getResources().getString(R.string.track_event_title_live));
									
									Metadados metadados = new Metadados();
									// Evento is an inner class of Metadados, so it has to be
									// created through the metadados instance it belongs to.
									Metadados.Evento evento = metadados.new Evento();
									
									midiaAoVivo.setMetadados(metadados);
									midiaAoVivo.getMetadados().setEvento(evento);
									// Adding "" turns a null title into the text "null" instead of
									// leaving it null.
									midiaAoVivo.getMetadados().getEvento().setTitulo(MetadadosFragment.this.midia.getTitulo()+"");
									midiaAoVivo.setIdGloboVideos(MetadadosFragment.this.midia.getIdGloboVideos());
									i.putExtra("midiaAoVivo", midiaAoVivo);
								}
								else
									i.putExtra("midia", MetadadosFragment.this.midia);
								
							} else {
								i = new Intent(activity,
										LoginActivity.class);
							}
							
							// The chosen screen, player or login, starts only when online.
							if (HttpCommon.checkConnection(activity)) {
								startActivity(i);
							}
							
						}
					});
				}
				imageView.setVisibility(View.VISIBLE);
			}

			if (activity.findViewById(R.id.btnAssistirAgora) != null) {
				activity.findViewById(R.id.btnAssistirAgora).setOnClickListener(
						new OnClickListener() {

							@Override 
							public void onClick(View v) {
						
								Intent i;
								
								// Same access rule as the play icon. This button has no live-entry
								// branch and always attaches the full midia.
								if ((AppCommon
									.getVodApplication(activity)
									.getUsuario().getSuccess()
									&& (new Date().getTime() < 
										new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO)))
									|| !MetadadosFragment.this.midia.isFechado()) {
								
									AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);
									
										
									i = new Intent(getActivity(),
											VitamioPlayerVideoActivity.class);
									
									if (getResources().getBoolean(R.bool.is_globo_videos)){
										i = new Intent(getActivity(),
												PlayerVideoActivity.class);
									}
									else if (getResources().getBoolean(R.bool.use_player_nativo)){
										i = new Intent(getActivity(),
												NativePlayerVideoActivity.class);
									}
									
									i.putExtra("midia", MetadadosFragment.this.midia);
									
								} else {
									i = new Intent(activity,
											LoginActivity.class);
								}
								
								if (HttpCommon.checkConnection(activity)) {
									startActivity(i);
								}
							}
						});
			}

			
			
			
			
			SmartImageView smartImageView = (SmartImageView) activity
					.findViewById(R.id.imageViewMetadadosImagem);
			
			
			RelativeLayout relativeImageView = (RelativeLayout) activity
					.findViewById(R.id.relativeImageViewMetadadosImagem);
			
			if (smartImageView != null) {
				
				// When metadados_tipo is "thumb" the frame URL is used. Any other value uses
				// imagemAlta. An empty URL leaves the image view hidden.
				if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
											
					if (midia.getFrame() != null
							&& !"".equals(midia.getFrame())) {
						smartImageView.setImageUrl(midia.getFrame());
						smartImageView.setVisibility(View.VISIBLE);
					}	
				}
				else{
					if (midia.getImagemAlta() != null
							&& !"".equals(midia.getImagemAlta())) {
						smartImageView.setImageUrl(midia.getImagemAlta());
						smartImageView.setVisibility(View.VISIBLE);
					}
				}
				
				
			
				// The border and its container are shown whenever the image view exists, even if
				// no image URL was set.
				if (borderImageView != null) {
					borderImageView.setVisibility(View.VISIBLE);
				}
				if(relativeImageView != null){
					activity.findViewById(R.id.relativeImageViewMetadadosImagem).setVisibility(View.VISIBLE);
				}
			}
			
			
			

			
			// Duração (ex.:10:00)
			TextView textViewTempo = (TextView) activity
					.findViewById(R.id.textViewMetadadosTempo);
			if (textViewTempo != null && midia.getDuracao() != null
					&& !"".equals(midia.getDuracao())) {
				String duracao;
				// Pads a single-digit leading field. For example, "5:00" becomes "05:00" and
				// "1:05:00" becomes "01:05:00", which then loses its "00" hour only if that field
				// is exactly "00".
				if (midia.getDuracao().length() == 1
						|| midia.getDuracao().length() == 4
						|| midia.getDuracao().length() == 7) {
					duracao = "0" + midia.getDuracao();
				} else {
					duracao = midia.getDuracao();
				}
				// A leading "00" hour field of three fields is dropped, so "00:10:00" shows as
				// "10:00"; "00:45" shows as is.
				String duracaoSplit[] = duracao.split(":");
				textViewTempo
						.setText(duracaoSplit.length == 3 && duracaoSplit[0].equals("00") ? (duracaoSplit[1]
								+ ":" + duracaoSplit[2]) : duracao);
				textViewTempo.setVisibility(View.VISIBLE);
			}
			
			// Reused for each recipe field in the is_custom_metadados branch. Each one falls back
			// to "-" when its value is missing or empty.
			TextView textViewMetadado;
			//Receitas
			if (getResources().getBoolean(R.bool.is_custom_metadados)){
				
				
			  
			  // Layout for the recipe details. It is shown only when the flag selects this branch,
			  // and the standard block is not drawn then.
			  RelativeLayout	relativeLayout = (RelativeLayout) activity.findViewById(R.id.detalhesSobreVideoCustom);
			  if(relativeLayout != null){
				  relativeLayout.setVisibility(View.VISIBLE);
			  }
			  
				
			  textViewMetadado = (TextView) activity.findViewById(R.id.textViewMetadadosChefe);
			
			  if (textViewMetadado != null) {
				  // The chef picture is set only when elenco is non-null. The text view is made
				  // visible regardless, keeping its layout text when elenco is null.
				  if (midia.getMetadados().getElenco() != null
							&& !"".equals(midia.getMetadados().getElenco())) {

						String chef="";
						
						ImageView imageViewChefe = (ImageView) activity.findViewById(R.id.imageViewMetadadosChefe);
						
						
					if(imageViewChefe != null){
							imageViewChefe.setImageResource(R.drawable.metadados1);
							imageViewChefe.setVisibility(View.VISIBLE);
						}
						
									
							for (Profissional pessoa : midia.getMetadados()
									.getElenco()) {

														
								// Only members whose funcao is exactly "Chef" are listed, joined
								// with ", ". Each member needs a non-null funcao for this call.
								if (pessoa.getFuncao().equals("Chef")) {

									if (!chef.equals("")) {
										chef += ", " + pessoa.getNome()
												;
									} else 
										chef += pessoa.getNome()
												;
								}
							}

							// With no chef found, "-" is shown so the row is never blank.
							if (!chef.equals("")) {
								textViewMetadado.setText(chef);
							} else {
								textViewMetadado
										.setText("-");
							}

						}
					
				  textViewMetadado.setVisibility(TextView.VISIBLE);
			  }
			  
			  
			  // Preparation time row. Its icon is set whenever the image view exists, whether or
			  // not there is a value.
			  textViewMetadado = (TextView) activity.findViewById(R.id.textViewMetadadosTempoPreparo);
			
			  ImageView imageViewTempoPreparo = (ImageView) activity.findViewById(R.id.imageViewMetadadosTempoPreparo);
			  
			  if(imageViewTempoPreparo != null){
				  imageViewTempoPreparo.setImageResource(R.drawable.metadados2);
				  imageViewTempoPreparo.setVisibility(View.VISIBLE);	 
			  }
			  
			  if (textViewMetadado != null) {

				  if (midia.getMetadados().getTempoPreparo() != null
							&& !"".equals(midia.getMetadados().getTempoPreparo())) {

						textViewMetadado.setText(midia.getMetadados()
								.getTempoPreparo());

					} else {
						textViewMetadado
								.setText("-");
					}
				  
				  textViewMetadado.setVisibility(TextView.VISIBLE);
			  }
			 
			  
			  
			  // Servings row. It follows the same icon-then-value-or-"-" pattern as preparation
			  // time.
			  textViewMetadado = (TextView) activity.findViewById(R.id.textViewMetadadosQtdPorcoes);
			
			  ImageView imageViewQtdPorcoes = (ImageView) activity.findViewById(R.id.imageViewMetadadosQtdPorcoes);
			  
			  if(imageViewQtdPorcoes != null){
				  imageViewQtdPorcoes.setImageResource(R.drawable.metadados3);
				  imageViewQtdPorcoes.setVisibility(View.VISIBLE);	 
			  }
			  
			  if (textViewMetadado != null) {
				  
				  if (midia.getMetadados().getPorcao() != null
							&& !"".equals(midia.getMetadados().getPorcao())) {

						textViewMetadado.setText(midia.getMetadados().getPorcao());

					} else {
						textViewMetadado
								.setText("-");
					}
				  
				  textViewMetadado.setVisibility(TextView.VISIBLE);
				
				}
			  
			  // Difficulty row. It follows the same pattern, showing the difficulty text or "-".
			  textViewMetadado = (TextView) activity.findViewById(R.id.textViewMetadadosDificuldade);
			
			  ImageView imageViewDificuldade = (ImageView) activity.findViewById(R.id.imageViewMetadadosDificuldade);
			  
			  if(imageViewDificuldade != null){
				  
				  imageViewDificuldade.setImageResource(R.drawable.metadados4);
				  imageViewDificuldade.setVisibility(View.VISIBLE);	 
			  }
			  
			  if (textViewMetadado != null) {
				  
				  if (midia.getMetadados().getDificuldade() != null
							&& !"".equals(midia.getMetadados()
									.getDificuldade())) {
					  	
						textViewMetadado.setText(midia.getMetadados().getDificuldade());
						

					} else {
						textViewMetadado
								.setText("-");
					}
				  				  
				  textViewMetadado.setVisibility(TextView.VISIBLE);
				
			  }
			  
			  // The custom layout hides the validity row. The result is used without a null check,
			  // so that layout must contain a view with the id vigencia.
			  activity.findViewById(R.id.vigencia).setVisibility(View.GONE);
			  
			  
			  		}
			
			
			
			
			else {
				
			
			
			// Standard details block, drawn when is_custom_metadados is off.
			LinearLayout linearLayoutDetalhes;
			linearLayoutDetalhes = (LinearLayout) activity.findViewById(R.id.detalhesSobreVideoPadrao);
			if(linearLayoutDetalhes != null){
				linearLayoutDetalhes.setVisibility(View.VISIBLE);
			}
			
			// Data de Término da Vigencia
			ImageView imageViewVigencia = (ImageView) activity
					.findViewById(R.id.imageViewMetadadosVigencia);
			
			TextView textViewTituloVigencia = (TextView) activity
					.findViewById(R.id.textViewMetadadosTituloVigencia);
			
			if(	imageViewVigencia != null &&
				textViewTituloVigencia != null){
				
				// A current media with an end date shows the date icon and the date reformatted to
				// dd/MM/yyyy. A missing date, a non-current media or a parse failure all show the
				// datx icon with "<media type> not available".
				if(midia.getVigente() && 
						   midia.getVigenciaAtualFim() != null &&
						  !"".equals(midia.getVigenciaAtualFim())){
					
					
					Calendar fim = new GregorianCalendar();
					try {
						// The pattern expects a literal T between date and time. Text in another
						// layout throws ParseException and takes the fallback below.
						fim.setTime(new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault())
								.parse(midia.getVigenciaAtualFim()));
						
						imageViewVigencia.setImageResource(R.drawable.dat);
						textViewTituloVigencia.setText(activity.getResources()
								.getString(R.string.metadados_titulo_vigencia) + " ");
						textViewTituloVigencia.setVisibility(View.VISIBLE);
						
						imageViewVigencia.setVisibility(View.VISIBLE);
						TextView textViewVigencia = (TextView) activity
								.findViewById(R.id.textViewMetadadosVigencia);
						textViewVigencia
								.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
								.format(fim.getTime()));
						textViewVigencia.setVisibility(View.VISIBLE);
					} catch (ParseException e) {
						
						Log.d("MetadadosFragment", "Data com formato inesperado: " + midia.getVigenciaAtualFim());
						
						imageViewVigencia.setImageResource(R.drawable.datx);
						imageViewVigencia.setVisibility(View.VISIBLE);
						textViewTituloVigencia.setText(ApiCommon.getTipoMidia(midia.getNatureza()) 
												  + " "
												  + getResources().getString(R.string.metadados_titulo_vigencia_nao_disponivel));
						textViewTituloVigencia.setVisibility(View.VISIBLE);
					}
					
					
					
				}
				else{
					
					imageViewVigencia.setImageResource(R.drawable.datx);
					textViewTituloVigencia.setText(ApiCommon.getTipoMidia(midia.getNatureza()) 
							  + " "
							  + getResources().getString(R.string.metadados_titulo_vigencia_nao_disponivel));
					textViewTituloVigencia.setVisibility(View.VISIBLE);
					
				}
			}
			
			
			

			// Icone HD
			ImageView imageViewHd = (ImageView) activity
					.findViewById(R.id.imageViewMetadadosHd);
			// Only the drawable is set here. The view's visibility is left as the layout defines
			// it.
			if (imageViewHd != null && midia.isHd()) {
				imageViewHd.setImageResource(R.drawable.hd);
			}

			// Icone de Faixa Etaria
			ImageView imageViewFaixaEtaria = (ImageView) activity
					.findViewById(R.id.imageViewMetadadosFaixaEtaria);
			if (imageViewFaixaEtaria != null && midia.getFaixaEtaria() != null
					&& midia.getFaixaEtaria().getChave() != null
					&& !"".equals(midia.getFaixaEtaria().getChave())) {
				// The rating key is mapped to a drawable by ApiCommon.getFaixaEtariaResource.
				imageViewFaixaEtaria.setImageResource(ApiCommon
						.getFaixaEtariaResource(midia.getFaixaEtaria()
								.getChave()));
			}

			// Duração, Data de criação e Países
			TextView textViewDuracaoAnoPaises = (TextView) activity
					.findViewById(R.id.textViewMetadadosDuracaoAnoPaises);
			// Builds "<minutes> min - <year> - <countries>". For example, "01:30:00" with two
			// countries gives "90 min - <year> - Brasil, Portugal" once the trailing ", " is cut.
			String text = "";

			// Duração (ex.: 10 min)
			if (midia.getDuracao() != null && !"".equals(midia.getDuracao())) {
				// Whole minutes, so "01:30:00" gives 1 * 60 + 30 = 90, shown as "90 min", and
				// "12:40" gives 12. The result is also written to the duracao field.
				duracao = AppCommon.duracaoEmMinutos(midia.getDuracao());
				text += duracao + " min";
			}

			// Data de criação (ano)
			if (midia.getMetadados().getData() != null
					&& !"".equals(midia.getMetadados().getData())) {
				// Takes the first four characters as the year, so data must be at least four
				// characters long.
				text += " - " + midia.getMetadados().getData().substring(0, 4)
						+ " - ";
			}

			// País (ex.: Brasil)
			if (midia.getMetadados().getPaises() != null
					&& midia.getMetadados().getPaises().size() > 0) {
				for (String pais : midia.getMetadados().getPaises()) {
					text += pais + ", ";
				}
			}

			// Gera texto completo
			if (text.endsWith(", ") || text.endsWith("- ")) {
				// Cuts only the last two characters. A text ending in " - " keeps its space before
				// the dash, because only "- " is removed.
				text = text.substring(0, text.length() - 2);
			}
			if (textViewDuracaoAnoPaises != null && !"".equals(text)) {
				textViewDuracaoAnoPaises.setText(text);
			}

			// Programa
			if (activity.getResources().getIdentifier(
					"textViewMetadadosPrograma", "id", activity.getPackageName()) != 0) {
				TextView textViewPrograma = (TextView) activity
						.findViewById(R.id.textViewMetadadosPrograma);
				if (textViewPrograma != null
						&& midia.getMetadados().getPrograma() != null
						&& !"".equals(midia.getMetadados().getPrograma())) {
					
					textViewPrograma.setText(midia.getMetadados()
							.getPrograma());
					textViewPrograma.setVisibility(View.VISIBLE);
					activity.findViewById(
							R.id.textViewMetadadosTituloPrograma)
							.setVisibility(View.VISIBLE);
				}
			}

			// Elenco
			TextView textViewElenco = (TextView) activity
					.findViewById(R.id.textElenco);
			TextView textViewDiretor = (TextView) activity
					.findViewById(R.id.TextDiretor);

			// Cast members other than "Diretor" become "personagem: nome" joined with " | ", or
			// just the name when there is no character. Directors are joined with ", ". For
			// example, a role X played by Y gives "X: Y".
			if (textViewElenco != null && textViewDiretor != null
					&& midia.getMetadados().getElenco() != null
					&& !"".equals(midia.getMetadados().getElenco())) {
				String elenco = "";
				String diretor = "";

				for (Profissional pessoa : midia.getMetadados().getElenco()) {
					if (!pessoa.getFuncao().equals("Diretor")) {
						if (!elenco.equals("")) {
							elenco += " | "
									+ (pessoa.getPersonagem() != null ? pessoa
											.getPersonagem() + ": " : "")
									+ pessoa.getNome();
						} else {
							elenco += (pessoa.getPersonagem() != null ? pessoa
									.getPersonagem() + ": " : "")
									+ pessoa.getNome();
						}
					} else {
						if (!diretor.equals("")) {
							diretor += ", " + pessoa.getNome();
						} else {
							diretor += pessoa.getNome();
						}
					}

					Log.d("Elenco - Pessoa", pessoa.getNome() + "");
					Log.d("Elenco - Funcao", pessoa.getFuncao() + "");

				}

				if (!elenco.equals("")) {
					// The resource label is followed by the list in bold, parsed as HTML.
					textViewElenco.setText(Html.fromHtml(activity.getResources()
							.getString(R.string.metadados_titulo_elenco)
							+ " <b>" + elenco + "</b>"));
					textViewElenco.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.textElenco).setVisibility(
							View.VISIBLE);
				}

				if (!diretor.equals("")) {
					textViewDiretor.setText(Html.fromHtml(activity
							.getResources().getString(
									R.string.metadados_titulo_diretor)
							+ " <b>" + diretor + "</b>"));
					textViewDiretor.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.TextDiretor).setVisibility(
							View.VISIBLE);
				}
			}

			// Temporada
			if (activity.getResources().getIdentifier(
					"textViewMetadadosTemporada", "id", activity.getPackageName()) != 0) {
				TextView textViewTemporada = (TextView) activity
						.findViewById(R.id.textViewMetadadosTemporada);
				// A season of Integer.MIN_VALUE or 0 hides the value and its label.
				if (textViewTemporada != null
						&& midia.getMetadados().getTemporada() != Integer.MIN_VALUE
						&& midia.getMetadados().getTemporada() != 0) {
					
					textViewTemporada.setText(midia.getMetadados()
							.getTemporada() + "");
					textViewTemporada.setVisibility(View.VISIBLE);
					activity.findViewById(
							R.id.textViewMetadadosTituloTemporada)
							.setVisibility(View.VISIBLE);
				}
			}

			// Episodio
			if (activity.getResources().getIdentifier(
					"textViewMetadadosEpisodio", "id", activity.getPackageName()) != 0) {
				TextView textViewEpisodio = (TextView) activity
						.findViewById(R.id.textViewMetadadosEpisodio);
				// Only Integer.MIN_VALUE hides the episode, so an episode number of 0 is still
				// shown here.
				if (textViewEpisodio != null
						&& midia.getMetadados().getNumero() != Integer.MIN_VALUE) {
					
					textViewEpisodio.setText(midia.getMetadados().getNumero()
							+ "");
					textViewEpisodio.setVisibility(View.VISIBLE);
					activity.findViewById(
							R.id.textViewMetadadosTituloEpisodio)
							.setVisibility(View.VISIBLE);
				}
			}

			// Temas
			if (activity.getResources().getIdentifier(
					"textViewMetadadosTema", "id", activity.getPackageName()) != 0) {
				TextView textViewTema = (TextView) activity
						.findViewById(R.id.textViewMetadadosTema);
				if (textViewTema != null
						&& midia.getMetadados().getTemas() != null
						&& midia.getMetadados().getTemas().size() > 0) {
					String temas = "";
					// Each parent theme is followed by its children. For example, pai "Drama" with
					// filhos ["Suspense"] gives "Drama, Suspense" once the last ", " is cut.
					// getFilhos must be non-null for each theme.
					for (Tema tema : midia.getMetadados().getTemas()) {
						temas += tema.getPai() + ", ";
						for (String temaFilho : tema.getFilhos()) {
							temas += temaFilho + ", ";
						}
					}
					if (temas.endsWith(", ")) {
						temas = temas.substring(0, temas.length() - 2);
					}
					// The color resource's int value is written straight into the font tag in
					// front of the label.
					textViewTema.setText(Html
									.fromHtml("<font color="
													+ activity
															.getResources()
															.getColor(
																	R.color.metadados_texto_titulo)
													+ ">"
													+ activity
															.getResources()
															.getString(
																	R.string.metadados_titulo_categorias)
													+ "</font> <b>" + temas + "</b>"));
					textViewTema.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.textViewMetadadosTema)
							.setVisibility(View.VISIBLE);
				}
			}
			
			// Crédito
			if (activity.getResources().getIdentifier(
					"textCredito", "id", activity.getPackageName()) != 0) {
				TextView textViewCredito = (TextView) activity
						.findViewById(R.id.textCredito);
				if (textViewCredito != null
						&& midia.getMetadados().getCreditos() != null && 
						!"".equals(midia.getMetadados().getCreditos())) {
					
					String credito = "";

					// Credits become "credito: nome" joined with " | ". The prefix is left out
					// when credito is null.
					for (FichaTecnica pessoa : midia.getMetadados().getCreditos()) {
						
						
							if (!credito.equals("")) {
								credito += " | "
										+ (pessoa.getCredito() != null ? pessoa.getCredito() + ": "
												: "")
										+ pessoa.getNome();
							} else {
								credito += (pessoa.getCredito() != null ? pessoa.getCredito() + ": "
										: "") + pessoa.getNome();
							}
						

						Log.d("Credito - Funcao", pessoa.getCredito() + "");
						Log.d("Credito - Nome", pessoa.getNome() + "");
					}

					if (!credito.equals("")) {
						textViewCredito
								.setText(Html
										.fromHtml(activity
												.getResources()
												.getString(
														R.string.metadados_titulo_credito)
												+ " <b>" + credito + "</b>"));
						textViewCredito.setVisibility(View.VISIBLE);
						activity.findViewById(R.id.textCredito).setVisibility(
								View.VISIBLE);
					}
					
					
				}
			}

			// Serie
			if (activity.getResources().getIdentifier(
					"textViewMetadadosSerie", "id", activity.getPackageName()) != 0) {
				// The series row shows the same programa value as the program row.
				TextView textViewSerie = (TextView) activity
						.findViewById(R.id.textViewMetadadosSerie);
				if (textViewSerie != null
						&& midia.getMetadados().getPrograma() != null
						&& !"".equals(midia.getMetadados().getPrograma())) {
					
					textViewSerie.setText(midia.getMetadados().getPrograma());
					textViewSerie.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.textViewMetadadosTituloSerie)
							.setVisibility(View.VISIBLE);
				}
			}

			// Canal
			if (activity.getResources().getIdentifier(
					"textViewMetadadosCanal", "id", activity.getPackageName()) != 0) {
				// Channel value with its label view, shown only when canal is non-empty.
				TextView textViewCanal = (TextView) activity
						.findViewById(R.id.textViewMetadadosCanal);
				if (textViewCanal != null && midia.getCanal() != null
						&& !"".equals(midia.getCanal())) {
					
					textViewCanal.setText(midia.getCanal());
					textViewCanal.setVisibility(View.VISIBLE);
					activity.findViewById(R.id.textViewMetadadosTituloCanal)
							.setVisibility(View.VISIBLE);
				}
			}

		}	
			
			// Sinopse
			if (activity.getResources().getIdentifier(
					"textViewMetadadosSinopse", "id", activity.getPackageName()) != 0) {
				// From here on, the sections run for both the custom and the standard layout.
				TextView textViewSinopse = (TextView) activity
						.findViewById(R.id.textViewMetadadosSinopse);
				if (textViewSinopse != null
						&& midia.getMetadados().getSinopse() != null
						&& !"".equals(midia.getMetadados().getSinopse())) {
					
					textViewSinopse.setText(midia.getMetadados().getSinopse());
					textViewSinopse.setVisibility(View.VISIBLE);
				}
			}

			// Botão "Assistir mais tarde"
			if (activity.getResources().getIdentifier(
					"btnAssistirMaisTarde", "id", activity.getPackageName()) != 0) {
				// The later-watch button is shown for every media that reaches this point, whether
				// or not the user is logged in.
				if (activity.findViewById(R.id.btnAssistirMaisTarde) != null) {

					if (activity.findViewById(R.id.btnAssistirMaisTarde)
							.getVisibility() != View.VISIBLE) {
						activity.findViewById(R.id.btnAssistirMaisTarde)
								.setVisibility(View.VISIBLE);
					}
				}
			}

			// Midias Relacionadas
			LinearLayout linearLayoutMetadadosMidiasRelacionadas = (LinearLayout) activity
					.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas);
			// Container that updateMidiasRelacionadas fills when related items arrive.
			if (linearLayoutMetadadosMidiasRelacionadas != null) {
				linearLayoutMetadadosMidiasRelacionadas
						.setVisibility(View.VISIBLE);
			}



			if (activity.findViewById(R.id.btnAssistirAgora) != null) {
				activity.findViewById(R.id.btnAssistirAgora).setVisibility(
						View.VISIBLE);
			}

			//Recuperando usuário logado para resgatar o id
			Usuario usuario = AppCommon.getVodApplication(activity).getUsuario();
				
			// With exibe_progress_bar on, a successful user gets the bar and a ProgressTask. This
			// checks only getSuccess, not the token expiry. Otherwise a Progress with resultado
			// 0.0 is passed on, and whether it shows depends on its getSucesso and on a bar
			// already existing.
			if(getResources().getBoolean(R.bool.exibe_progress_bar) ){
				if (usuario != null && usuario.getSuccess()){
					createProgressBar();
					new ProgressTask(this, midia, usuario.getVodUser()).execute();
				}
				else{
					Progress progress = new Progress();
					progress.setResultado(0.0);
					updateProgressBar(progress);
				}
			}
			
			// The id is looked up by name at run time. Layouts without it give a null view and the
			// section is skipped.
			TextView textViewEvento = (TextView)activity.findViewById(getResources().getIdentifier("textViewMetadadosEvento", "id", activity.getPackageName()));
			if(textViewEvento != null && midia.getMetadados().getEvento() != null
					&& midia.getMetadados().getEvento().getTitulo()!= null
					&& !"".equals(midia.getMetadados().getEvento().getTitulo())){
				textViewEvento.setText(midia.getMetadados().getEvento().getTitulo());
				activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloEvento", "id", activity.getPackageName()))
						.setVisibility(View.VISIBLE);
				textViewEvento.setVisibility(View.VISIBLE);
			}
			
			TextView textViewLutadores = (TextView)activity.findViewById(getResources().getIdentifier("textViewMetadadosLutadores", "id", activity.getPackageName()));
			if(textViewLutadores != null){
				// Fighter names are joined with ", " and null names are skipped. The label and the
				// text appear only when at least one name is left.
				ArrayList<Lutador> lutadores = midia.getMetadados().getLutadores(); 
				String nomesLutadores = "";
				if(lutadores != null){
					for (Lutador lutador : midia.getMetadados().getLutadores()) {
						if(lutador.getNome()!= null){
							if(!nomesLutadores.equals("")){
								nomesLutadores += ", " + lutador.getNome();
							}else
								nomesLutadores += lutador.getNome();
						}
					}
					if(!nomesLutadores.equals("")){
						activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloLutadores", "id", activity.getPackageName()))
								.setVisibility(View.VISIBLE);
						textViewLutadores.setVisibility(View.VISIBLE);
						textViewLutadores.setText(nomesLutadores);
					}
				}
				
			}
			
			// Category value with its label view, shown only when it is non-empty.
			TextView textViewCategoria = (TextView)activity.findViewById(getResources().getIdentifier("textViewMetadadosCategoria", "id", activity.getPackageName()));
			if(textViewCategoria != null && midia.getMetadados()!= null && midia.getMetadados().getCategoria() != null
					&& !"".equals(midia.getMetadados().getCategoria())){
				textViewCategoria.setText(midia.getMetadados().getCategoria());
				activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloCategoria", "id", activity.getPackageName()))
						.setVisibility(View.VISIBLE);
				textViewCategoria.setVisibility(View.VISIBLE);
			}
			
			// Icone HD
			ImageView imageViewHd = (ImageView) activity
					.findViewById(R.id.imageViewMetadadosHd);
			if (imageViewHd != null && midia.isHd()) {
				imageViewHd.setImageResource(R.drawable.hd);
			}
			
			TextView textViewDisputa = (TextView)activity.findViewById(getResources().getIdentifier("textViewMetadadosDisputa", "id", activity.getPackageName()));
			// Title-fight text with its label view, looked up by name like the other fight fields.
			if(textViewDisputa != null && midia.getMetadados()!= null &&
					!"".equals(midia.getMetadados().getDisputaCinturao())){
				textViewDisputa.setText(midia.getMetadados().getDisputaCinturao());
				activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloDisputa", "id", activity.getPackageName()))
						.setVisibility(View.VISIBLE);
				textViewDisputa.setVisibility(View.VISIBLE);
			}
			
			TextView textViewVencedor = (TextView)activity.findViewById(getResources().getIdentifier("textViewMetadadosVencedor", "id", activity.getPackageName()));
			// Winner text with its label view. Both views are looked up by name.
			if(textViewVencedor != null && !"".equals(midia.getMetadados().getVencedor()) && midia.getMetadados().getVencedor() != null){
				textViewVencedor.setText(midia.getMetadados().getVencedor());
				activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloVencedor", "id", activity.getPackageName()))
						.setVisibility(View.VISIBLE);
				textViewVencedor.setVisibility(View.VISIBLE);
			}
			
			TextView textViewResultado = (TextView)activity.findViewById(getResources().getIdentifier("textViewMetadadosResultado", "id", activity.getPackageName()));
			// The fight result is shown as soon as it is non-null, even when it is empty.
			if(textViewResultado != null && midia.getMetadados().getResultadoLuta() != null){
				textViewResultado.setText(midia.getMetadados().getResultadoLuta());
				activity.findViewById(getResources().getIdentifier("textViewMetadadosTituloResultado", "id", activity.getPackageName()))
						.setVisibility(View.VISIBLE);
				textViewResultado.setVisibility(View.VISIBLE);
			}
			
			
			// Casts the host to MetadadosActivity, so this only works inside that activity. Its
			// ComoFazer fragment, when present, receives the same media.
			if (((MetadadosActivity)activity).getComoFazerFragment() != null){
				((MetadadosActivity)activity).getComoFazerFragment().setMidia(midia);
			}
			

			
		}
	}

	// Stores the favorite state, recolors the later-watch button and sets its listener. A press
	// disables the button, then either asks to confirm the delete or adds straight away. The
	// request runs on a background thread and reports through mHandler. On success it flips
	// checkFavorito and calls this method again, which re-enables and recolors the button. Because
	// that second call comes from the background thread, the recolor is posted with runOnUiThread.
	public void updateBtnFavorito(ApiSuccessCheck checkFavorito) {
		this.checkFavorito = checkFavorito;

		if (activity.getResources().getIdentifier("btnAssistirMaisTarde", "id",
				activity.getPackageName()) != 0) {
			Button btnAssistirMaisTarde = (Button) activity
					.findViewById(R.id.btnAssistirMaisTarde);
			if (btnAssistirMaisTarde != null) {

				// Re-enables the button that the previous press disabled.
				btnAssistirMaisTarde.setClickable(true);
				btnAssistirMaisTarde.setSoundEffectsEnabled(true);

				// Atualiza a cor do botão de acordo com seu status
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Button btnAssistirMaisTarde = (Button) activity
								.findViewById(R.id.btnAssistirMaisTarde);
						// true means already a favorite: active text color and the btn_maistarde
						// icon. false gives the inactive color and the btn_relogio icon.
						if (MetadadosFragment.this.checkFavorito.getResultado()) {
							btnAssistirMaisTarde.setTextColor(activity
									.getResources().getColor(
											R.color.metadados_texto_botoes_ativo));
							btnAssistirMaisTarde.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_maistarde, 0, 0, 0);
						} else {
							btnAssistirMaisTarde
									.setTextColor(activity
											.getResources()
											.getColor(
													R.color.metadados_texto_botoes_inativo));
							btnAssistirMaisTarde
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.btn_relogio, 0, 0, 0);
						}
					}
				});

				btnAssistirMaisTarde.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						// Disabled until the request ends, so a second press cannot send a
						// duplicate. Cancel, failure, offline and the success path through
						// updateBtnFavorito each turn it back on.
						v.setClickable(false);
						v.setSoundEffectsEnabled(false);

						// A media already in the list asks for confirmation before deleting. One
						// that is not in the list is added without a dialog.
						if (MetadadosFragment.this.checkFavorito.getResultado()) {
							AlertDialog.Builder assistirMaisTardeDialogBuilder = new AlertDialog.Builder(
									activity);
							// The title is the first resource string, the media label, then the
							// second resource string, separated by spaces.
							assistirMaisTardeDialogBuilder
									.setTitle(activity
											.getResources()
											.getString(
													R.string.favorito_assistindo_dialog_titulo_1)
											+ " "
											+ midia.getLabel()
											+ " "
											+ activity
													.getResources()
													.getString(
															R.string.favorito_assistindo_dialog_titulo_2));
							assistirMaisTardeDialogBuilder
									.setNegativeButton(
											activity.getResources()
													.getString(
															R.string.favorito_assistindo_dialog_cancelar),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cancelling sends no request, so the button is
													// simply turned back on.
													v.setClickable(true);
													v.setSoundEffectsEnabled(true);
													dialog.dismiss();
												}
											});
							assistirMaisTardeDialogBuilder
									.setPositiveButton(
											activity.getResources()
													.getString(
															R.string.favorito_assistindo_dialog_excluir),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The dialog opened here is closed by mHandler when
													// the result message arrives, or at once offline.
													showLoading();
													AppCommon
															.performOnBackgroundThread(new Runnable() {

																@Override
																public void run() {
																	if (HttpCommon
																			.checkConnection(activity)) {
																		// Starts as an empty result. When the call throws
																		// UnknownHostException this default stays, and its
																		// getSucesso decides which branch runs.
																		ApiSuccessCheck deleteFavorito = new ApiSuccessCheck();
																		try {
																			deleteFavorito = ApiClient.deleteFavorito(
																					activity,
																					midia.getId()
																							+ "",
																					vodUser);
																		} catch (UnknownHostException e) {
																			e.printStackTrace();
																		}

																		// arg1 carries the toast icon resource and obj
																		// carries the text. mHandler shows both and
																		// dismisses the dialog.
																		Message msg = new Message();

																		if (deleteFavorito != null) {

																			if (deleteFavorito
																					.getSucesso()) {
																				msg.arg1 = R.drawable.btn_check;
																				msg.obj = ApiCommon
																						.capitalize(midia
																								.getLabel())
																						+ " "
																						+ activity
																								.getResources()
																								.getString(
																										R.string.favorito_dialog_excluido_sucesso);
																				// The message is queued before the state flips, and
																				// the handler runs it on its own thread after this
																				// runnable goes on.
																				mHandler.sendMessage(msg);
																				MetadadosFragment.this.checkFavorito
																						.setResultado(false);
																				// The button then reflects a media that is no longer
																				// a favorite.
																				updateBtnFavorito(MetadadosFragment.this.checkFavorito);
																			} else {
																				// Libera botao
																				v.setClickable(true);
																				v.setSoundEffectsEnabled(true);

																				// The failure text puts the media label between the
																				// two failure strings.
																				msg.arg1 = R.drawable.btn_alert;
																				msg.obj = activity
																						.getResources()
																						.getString(
																								R.string.favorito_assistindo_dialog_excluido_falha_1)
																						+ " "
																						+ midia.getLabel()
																						+ " "
																						+ activity
																								.getResources()
																								.getString(
																										R.string.favorito_assistindo_dialog_excluido_falha_2);
																				mHandler.sendMessage(msg);
																			}
																		}
																	} else {
																		// Offline: checkConnection showed its dialog. Libera botao
																		progressDialog.dismiss();
																		v.setClickable(true);
																		v.setSoundEffectsEnabled(true);
																	}
																}
															});
												}
											});

							assistirMaisTardeDialogBuilder
									.create().show();
						} else {
							// Adding runs without confirmation, and the dialog opened here stays
							// until mHandler or the offline branch closes it.
							showLoading();
							AppCommon
									.performOnBackgroundThread(new Runnable() {

										@Override
										public void run() {
											if (HttpCommon
													.checkConnection(activity)) {
												// Same default as the delete path. A thrown
												// UnknownHostException leaves this empty result, and
												// its getSucesso decides the branch.
												ApiSuccessCheck setFavorito = new ApiSuccessCheck();
												try {
													setFavorito = ApiClient
															.setFavorito(
																	activity,
																	midia.getId()
																			+ "",
																	vodUser);
												} catch (UnknownHostException e) {
													e.printStackTrace();
												}

												Message msg = new Message();

												if (setFavorito != null) {

													if (setFavorito
															.getSucesso()) {

														// Logs the add as an analytics event. The action is
														// the type slug of the label and the label is
														// "<getIdGloboVideos>|<slug>".
														AppCommon
																.getVodApplication(
																		activity)
																.trackEvent(
																		getActivity()
																				.getResources()
																				.getString(
																						R.string.metadados_texto_favorito_evento_ga),
																		ApiCommon
																				.getTipoMidiaSlug(midia
																						.getLabel()),
																		midia.getIdGloboVideos()
																				+ "|"
																				+ midia.getSlug(),
																		null);

														msg.arg1 = R.drawable.btn_check;
														msg.obj = ApiCommon
																.capitalize(midia
																		.getLabel())
																+ " "
																+ activity
																		.getResources()
																		.getString(
																				R.string.favorito_assistindo_dialog_adicionado_sucesso);
														mHandler.sendMessage(msg);
														MetadadosFragment.this.checkFavorito
																.setResultado(true);
														// The button then shows the active state.
														updateBtnFavorito(MetadadosFragment.this.checkFavorito);
													} else {
														// Libera botao
														v.setClickable(true);
														v.setSoundEffectsEnabled(true);

														msg.arg1 = R.drawable.btn_alert;
														// Builds the failure text as falha_1, then " o " or
														// " a " by isMasculino of the type, then the
														// lower-cased type name, then falha_2.
														msg.obj = activity
																.getResources()
																.getString(
																		R.string.favorito_assistindo_dialog_adicionado_falha_1)
																+ (ApiCommon
																		.isMasculino(midia
																				.getNatureza()) ? " o "
																		: " a ")
																+ ApiCommon
																		.getTipoMidia(
																				midia.getNatureza())
																		.toLowerCase(
																				Locale.getDefault())
																+ " "
																+ activity
																		.getResources()
																		.getString(
																				R.string.favorito_assistindo_dialog_adicionado_falha_2);
														mHandler.sendMessage(msg);
													}
												}
											} else {
												// Offline: checkConnection showed its dialog. Libera botao
												progressDialog.dismiss();
												v.setClickable(true);
												v.setSoundEffectsEnabled(true);
											}
										}
									});
						}
					}
				});
			}
		}
	}

	// Built with the no-argument constructor, so it is tied to the looper of the thread that
	// creates the fragment. Background runnables post here so the toast and the dialog dismissal
	// run on that thread.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 is a drawable id and obj is the message text, as set by the favorite runnables.
			AppCommon.showToast(activity, msg.arg1, (String) msg.obj);
			progressDialog.dismiss();
		};
	};

	// Reuses the bar layout when it is already in the activity, otherwise inflates it without a
	// parent. It sets duracao in whole minutes, so "01:30:00" gives 90 and "12:40" 12. The bar is
	// attached only when there is a duration, a status view and exibe_progress_bar is on.
	public void createProgressBar(){
		
		// Holds either the bar already in the activity or a newly inflated one. Inflating with a
		// null parent ignores the layout parameters of the root.
		LinearLayout linearLayoutProgressBar;
		
		if(activity.findViewById(R.id.linearLayoutProgressBar) == null){
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			linearLayoutProgressBar = (LinearLayout) layoutInflater.inflate(
					R.layout.fragment_midia_progress_bar, null);
		}else
			linearLayoutProgressBar = (LinearLayout) activity
				.findViewById(R.id.linearLayoutProgressBar);
		
		// A media without duracao gets no bar, and updateProgressBar then finds nothing to update.
		if(linearLayoutProgressBar != null && midia.getDuracao() != null
				   && !"".equals(midia.getDuracao())) {			

			duracao = AppCommon.duracaoEmMinutos(midia.getDuracao());
			
			// Duração (ex.: 10 min)
			TextView textViewDuracaoTotal = (TextView) linearLayoutProgressBar
					.findViewById(R.id.textViewProgressBarDuracaoTotal);
			if (textViewDuracaoTotal != null) {
				// For example, "01:30:00" is shown as "90 min".
				textViewDuracaoTotal.setText(duracao + " min");
			}
			
			// Status
			TextView textViewStatus = (TextView) linearLayoutProgressBar
					.findViewById(R.id.textViewProgressBarStatus);
			if (textViewStatus != null) {
				
				textViewStatus.setText(activity.getResources()
						.getString(R.string.progress_bar_status_nao_assistiu));
				
				// The container is used without a null check, so layouts with exibe_progress_bar
				// on must have linearLayoutMetadadosProgressBar.
				if(getResources().getBoolean(R.bool.exibe_progress_bar)){
					
					LinearLayout linearLayout = (LinearLayout) activity
							.findViewById(R.id.linearLayoutMetadadosProgressBar);
					// setPadding takes pixels, so this adds 10 px below the bar.
					linearLayout.setPadding(0, 0, 0, 10);
					linearLayout.addView(linearLayoutProgressBar);
				}
			}
		}
	}
	// Shows the saved viewing progress for the current media. The progress is stored on midia
	// first, and nothing happens while offline or when createProgressBar attached no bar layout
	// (a media without duration). It reads duracao as set there.
	public void updateProgressBar(Progress progress) {
		if (HttpCommon.checkConnection(activity)) {
			
			midia.setProgress(progress);

			LinearLayout linearLayoutProgressBar = (LinearLayout) activity
					.findViewById(R.id.linearLayoutProgressBar);
			

			// The views change only when the request reported success and a bar exists in the
			// activity. The progress is still stored on midia before this check.
			if (progress != null && progress.getSucesso() && linearLayoutProgressBar != null) {

				// ProgressBar
				SaundProgressBar progressBar = (SaundProgressBar) linearLayoutProgressBar
						.findViewById(R.id.progressBarProgresso);

				// resultado is a percentage. A value between 0 and 2 is raised to 2 so a little
				// progress still shows. Anything else is rounded up, so 37.2 becomes 38.
				if (progress.getResultado() > 0 && progress.getResultado() < 2) {
					progressBar.setProgress(2);
				} else {
					progressBar.setProgress((int) Math.ceil(progress
							.getResultado()));
				}

				// Duração parcial (ex.: 5 min)
				if (progress.getResultado() > 0) {
					TextView textViewDuracao = (TextView) linearLayoutProgressBar
							.findViewById(R.id.textViewProgressBarDuracao);
					if (textViewDuracao != null) {
						String duracaoParcialString = " min";
						// Watched time is duracao times the fraction. For example, 90 min at 25
						// gives 22.5, shown as "22 min". Under one minute it switches to seconds,
						// so 3 min at 10 gives 0.3 min and 18 seconds, shown as "18 seg".
						double duracaoParcialDouble = duracao
								* (progress.getResultado() / 100.00);

						if (duracaoParcialDouble < 1.00) {
							duracaoParcialString = " seg";
							duracaoParcialDouble = duracaoParcialDouble * 60;
						}

						textViewDuracao.setText((int) duracaoParcialDouble
								+ duracaoParcialString);
					}
				}

				// Status + data do último horário assistido
				TextView textView = (TextView) linearLayoutProgressBar
						.findViewById(R.id.textViewProgressBarStatus);
				if (textView != null) {
					// 0 means nothing has been watched yet. Any other value shows the watched
					// status and, in a separate view, the last watched date as dd/MM/yyyy.
					if (progress.getResultado() == 0) {
						textView.setText(getResources().getString(
								R.string.progress_bar_status_nao_assistiu));
					} else {
						try {
							Calendar dataAssistido = new GregorianCalendar();
							// The data must match "yyyy-MM-dd hh:mm:ss". Parsing fails before
							// textView is switched to the date view, so the catch clears the
							// status view.
							dataAssistido.setTime(new SimpleDateFormat(
									"yyyy-MM-dd hh:mm:ss", Locale.getDefault())
									.parse(progress.getData()));
							String dataProgresso = new SimpleDateFormat(
									"dd/MM/yyyy", Locale.getDefault())
									.format(dataAssistido.getTime());
							textView.setText(getResources().getString(
									R.string.progress_bar_status_assistiu));
							textView = (TextView) linearLayoutProgressBar
									.findViewById(R.id.textViewProgressBarStatusData);
							textView.setText(dataProgresso);
						} catch (ParseException e) {
							Log.d("MetadadosFragment",
									"Formato de data de progresso invalido: "
											+ progress.getData());
							textView.setText("");
						}
					}

				}
			}
		}
	}

	// Builds the related list only when there is at least one item and no list is in the activity
	// yet, so repeated results do not add a second list. getMidias must be non-null.
	public void updateMidiasRelacionadas(Midias midiasRelacionadas) {
		if (midiasRelacionadas != null
				&& midiasRelacionadas.getMidias().size() > 0
				&& activity
						.findViewById(R.id.linearLayoutMidiasRelacionadas) == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayoutMidiasRelacionadas = (LinearLayout) layoutInflater
					.inflate(R.layout.fragment_midias_relacionadas, null);

			LinearLayout listMidiasRelacionadas = (LinearLayout) linearLayoutMidiasRelacionadas
					.findViewById(R.id.linearLayoutMidiasRelacionadas);
			for (Midia midiaRelacionada : midiasRelacionadas.getMidias()) {
				LinearLayout itemMidiasRelacionadas;
				
				// metadados_tipo "thumb" uses the item_midia layout. Any other value uses
				// item_midia_card.
				if(getResources().getString(R.string.metadados_tipo).equals("thumb")){
					itemMidiasRelacionadas = (LinearLayout) layoutInflater
							.inflate(R.layout.item_midia, null);
				}
				else{
					itemMidiasRelacionadas = (LinearLayout) layoutInflater
							.inflate(R.layout.item_midia_card, null);
				}
				
				// The tag carries the item's Midia so that the shared listener can read which one
				// was tapped.
				itemMidiasRelacionadas.setTag(midiaRelacionada);
				itemMidiasRelacionadas.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MetadadosActivity.class);
						final Midia relacionada = (Midia) v.getTag();
						intent.putExtra("midia", relacionada);
						// The path joins both slugs, so current "a" and related "b" give
						// "relacionados/a/b".
						intent.putExtra("pathSlug", "relacionados/" + midia.getSlug() + "/" + relacionada.getSlug());

						// The new detail screen opens only when online.
						if (HttpCommon.checkConnection(activity)) {
							startActivity(intent);
						}


					}
				});
				System.gc();
				createItemMidiasRelacionadas(itemMidiasRelacionadas,
						midiaRelacionada);
				listMidiasRelacionadas.addView(itemMidiasRelacionadas);
			}

			LinearLayout linearLayout = (LinearLayout) activity
					.findViewById(R.id.linearLayoutMetadadosMidiasRelacionadas);
			if (linearLayout != null) {
				linearLayout.addView(linearLayoutMidiasRelacionadas);
			}
		}
		// Runs whether or not the list was built, ending the loading that onCreate started with
		// activity.showLoading.
		activity.dismissLoading();
	}

	// Fills one related-item view from its Midia. The recipe fields or the standard fields are
	// chosen by is_custom_metadados. The image, duration, program and titles are filled in both
	// cases. It changes no fragment field. In the standard branch its local duracao hides the
	// field.
	public void createItemMidiasRelacionadas(View view,
			Midia midiaRelacionada) {

		EllipsizingTextView tituloTextView = (EllipsizingTextView) view
				.findViewById(R.id.textViewMidiaTitulo);
		
		
		// The custom branch centers the metadata block and removes the title's CENTER_VERTICAL
		// rule, since addRule with 0 clears a rule. It then shows the preparation time and
		// difficulty rows when they have values.
		if(getResources().getBoolean(R.bool.is_custom_metadados)){
			
			RelativeLayout relativeLayoutMidiaMetadados = (RelativeLayout) view.findViewById(R.id.relativeLayoutMidiaMetadados);
			
			
			// The metadata layout is used without a null check, so custom item layouts must
			// contain relativeLayoutMidiaMetadados.
			relativeLayoutMidiaMetadados.setGravity(Gravity.CENTER);
						
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tituloTextView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,0);
			tituloTextView.setLayoutParams(layoutParams);
			view.findViewById(R.id.detalhesItemMidiaCustom).setVisibility(View.VISIBLE);			
			
			TextView textViewTPreparo;
			textViewTPreparo = (TextView) view.findViewById(R.id.textViewMetadadosTPreparo);
			if(textViewTPreparo != null && midiaRelacionada.getMetadados().getTempoPreparo() != null &&
					!"".equals(midiaRelacionada.getMetadados().getTempoPreparo())){
				ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMetadadosTPreparo);
				if(imageView != null){
					imageView.setImageResource(R.drawable.metadados2);
					imageView.setVisibility(View.VISIBLE);
				}
				textViewTPreparo.setText(midiaRelacionada.getMetadados().getTempoPreparo());
				textViewTPreparo.setVisibility(View.VISIBLE);
			}
			
			
			
			
			TextView textViewDific;
			textViewDific = (TextView) view.findViewById(R.id.textViewMetadadosDific);
			if(textViewDific != null && midiaRelacionada.getMetadados().getDificuldade() != null &&
					!"".equals(midiaRelacionada.getMetadados().getDificuldade())){
				ImageView imageView = (ImageView) view.findViewById(R.id.imageViewMetadadosDific);
				if(imageView != null){
					imageView.setImageResource(R.drawable.metadados4);
					imageView.setVisibility(View.VISIBLE);
				}
				textViewDific.setText(midiaRelacionada.getMetadados().getDificuldade());
				textViewDific.setVisibility(View.VISIBLE);
			}
			
			
		}
		else{
			LinearLayout itemMidiaPadrao;
			itemMidiaPadrao = (LinearLayout) view.findViewById(R.id.detalhesItemMidiaPadrao);
			if(itemMidiaPadrao != null){
				itemMidiaPadrao.setVisibility(View.VISIBLE);
			}

			
			// Programa
			TextView textViewPrograma = (TextView) view
					.findViewById(R.id.textViewMidiaPrograma);
			
			// Program name in upper case for the device's default locale.
			if (textViewPrograma != null && midiaRelacionada.getMetadados() != null && midiaRelacionada.getMetadados()
							.getPrograma() != null
					&& !"".equals(midiaRelacionada.getMetadados()
							.getPrograma())) {
				textViewPrograma.setText(midiaRelacionada.getMetadados()
						.getPrograma().toUpperCase(Locale.getDefault()));
				textViewPrograma.setVisibility(View.VISIBLE);
			}
			
			//Duracao, Ano, Paises
			TextView textViewDuracaoAnoPaises = (TextView) view
					.findViewById(R.id.textViewMidiaDuracaoAnoPaises);
			
			String text = "";
			// Only a duration sets this, so the " - " separators appear only after a duration. For
			// example, "12:40" with one country gives "12 min - <year> - Brasil".
			boolean insereHifen = false;
			
			// Duração (ex.: 10 min)
			if (midiaRelacionada.getDuracao() != null
					&& !"".equals(midiaRelacionada.getDuracao())) {
				// Local minutes for this item. The fragment's duracao field keeps the main media's
				// value.
				int duracao = AppCommon.duracaoEmMinutos(midiaRelacionada.getDuracao());
				text += duracao + " min";
				insereHifen = true;
			}
			
			// Data de criação (ano)
			if (midiaRelacionada.getMetadados().getData() != null
					&& !"".equals(midiaRelacionada.getMetadados().getData())) {
				if(insereHifen)
					text += " - ";
				text += midiaRelacionada.getMetadados().getData().substring(0, 4);
			}
			
			// País (ex.: Brasil)
			if (midiaRelacionada.getMetadados().getPaises() != null
					&& midiaRelacionada.getMetadados().getPaises().size() > 0) {
				if(insereHifen)
					text += " - ";
				for (String pais : midiaRelacionada.getMetadados().getPaises()) {
					text += pais + ", ";
				}
			}
			
			// Gera texto completo
			if (text.endsWith(", ") || text.endsWith("- ")) {
				// Removes a trailing ", " left by the country loop, or a trailing "- ".
				text = text.substring(0, text.length() - 2);
			}
			if (textViewDuracaoAnoPaises != null && !"".equals(text)) {
				textViewDuracaoAnoPaises.setText(text);
				textViewDuracaoAnoPaises.setVisibility(View.VISIBLE);
			}
			
			// Icone HD
			ImageView imageViewHd = (ImageView) view
					.findViewById(R.id.imageViewMidiaHd);
			// isHd is null-checked here before unboxing, unlike the main screen.
			if (imageViewHd != null && midiaRelacionada.isHd()!= null && midiaRelacionada.isHd()) {
				imageViewHd.setImageResource(R.drawable.hd);
				imageViewHd.setVisibility(View.VISIBLE);
			}
			
			TextView textViewMetadados;
			textViewMetadados = (TextView) view.findViewById(R.id.textViewMidiaMetadados);
			
			if(textViewMetadados != null){
				boolean temTemporada = false;
				text = "";
				// Screens wider than 480 px get the full labels "Temporada" and "Episódio".
				// Narrower ones get "Temp." and "Ep.".
				DisplayMetrics metrics = new DisplayMetrics();
		  	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  	    
		  	    
		  	    // Temporada
				if (midiaRelacionada.getMetadados().getTemporada() != Integer.MIN_VALUE && midiaRelacionada.getMetadados().getTemporada() != 0) {	
					if(metrics.widthPixels > 480)
						text = text + "Temporada: <b>" + midiaRelacionada.getMetadados().getTemporada() + "</b>";
					else
						text = text + "Temp.: <b>" + midiaRelacionada.getMetadados().getTemporada() + "</b>";
						temTemporada = true;
				}
				
				// Episodio
				if (midiaRelacionada.getMetadados().getNumero() != Integer.MIN_VALUE && midiaRelacionada.getMetadados().getNumero() != 0) {
					// Three non-breaking spaces separate season from episode. For example, season
					// 2 and episode 5 on a wide screen give "Temporada:
					// <b>2</b>&nbsp;&nbsp;&nbsp;Episódio: <b>5</b>".
					if(temTemporada)
						text = text + "&nbsp;&nbsp;&nbsp;";
					if(metrics.widthPixels > 480)
						text = text + "Episódio: <b>" + midiaRelacionada.getMetadados().getNumero() + "</b>";
					else
						text = text + "Ep.: <b>" + midiaRelacionada.getMetadados().getNumero() + "</b>";
				}
				// With no season or episode the metadata line stays empty and the title may take
				// up to three lines.
				if("".equals(text)){
					if(tituloTextView != null)
						tituloTextView.setMaxLines(3);
				}else
					textViewMetadados.setText(Html.fromHtml(text));
				
			}
			
		}
		
				
		
		SmartImageView smartImageView = (SmartImageView) view
				.findViewById(R.id.imageViewMidiaImagem);
		ImageView borderImageView = (ImageView) view
				.findViewById(R.id.borderImageViewMetadadosImagem);
		if (smartImageView != null) {

			String url = null;
			
			// imagemBaixa is preferred, then thumbBaixa. With neither, the image, its spinner and
			// its border are left as the layout defines them.
			if (midiaRelacionada.getImagemBaixa() != null
					&& !"".equals(midiaRelacionada.getImagemBaixa())) {
				url = midiaRelacionada
						.getImagemBaixa();
			} else if (midiaRelacionada.getThumbBaixa() != null
					&& !"".equals(midiaRelacionada.getThumbBaixa())) {
				url = midiaRelacionada
						.getThumbBaixa();
			}

			if(url != null){
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarThumbInterno);
				
				// Loaded through ImageLoader's shared instance. The spinner is hidden as soon as
				// loading is requested, not when the image arrives.
				ImageLoader.getInstance().displayImage(url, smartImageView);
				
				smartImageView.setVisibility(View.VISIBLE);
				
				if(progressBar != null){
					progressBar.setVisibility(View.INVISIBLE);
				}
				
				if (borderImageView != null) {
					borderImageView.setVisibility(View.VISIBLE);
				}
			}
			
			
		}

		// Duração (ex.:10:00)
		TextView textViewTempo = (TextView) view
				.findViewById(R.id.textViewMidiaTempo);
		if (textViewTempo != null && midiaRelacionada.getDuracao() != null
				&& !"".equals(midiaRelacionada.getDuracao())) {
			String duracao;
			// Same padding as the main screen. For example, "5:00" becomes "05:00", and a leading
			// "00" hour of three fields is then dropped.
			if (midiaRelacionada.getDuracao().length() == 1
					|| midiaRelacionada.getDuracao().length() == 4
					|| midiaRelacionada.getDuracao().length() == 7) {
				duracao = "0" + midiaRelacionada.getDuracao();
			} else {
				duracao = midiaRelacionada.getDuracao();
			}

			String duracaoSplit[] = duracao.split(":");
			textViewTempo
					.setText(duracaoSplit.length == 3 && duracaoSplit[0].equals("00") ? (duracaoSplit[1]
							+ ":" + duracaoSplit[2]) : duracao);
			textViewTempo.setVisibility(View.VISIBLE);
		}

		// Programa
		TextView textViewPrograma = (TextView) view
				.findViewById(R.id.textViewMidiaPrograma);
		// Runs for both branches, so in the standard branch the program text is written a second
		// time with the same value.
		if (textViewPrograma != null && midiaRelacionada.getMetadados() != null && midiaRelacionada.getMetadados()
						.getPrograma() != null
				&& !"".equals(midiaRelacionada.getMetadados()
						.getPrograma())) {
			textViewPrograma.setText(midiaRelacionada.getMetadados()
					.getPrograma().toUpperCase(Locale.getDefault()));
			textViewPrograma.setVisibility(View.VISIBLE);
		}

		// Título da Mídia
		if (tituloTextView != null && midiaRelacionada.getTitulo() != null
				&& !"".equals(midiaRelacionada.getTitulo())) {
			tituloTextView.setText(midiaRelacionada.getTitulo());
			tituloTextView.setVisibility(View.VISIBLE);
		}
		
		// Titulo do programa
		TextView textViewCardTitulo = (TextView) view
				.findViewById(R.id.textViewMidiaCardTitulo);
		// Same card-title scheme as updateMetadados. For example, "Show", episode 3 and "Pilot"
		// give "Show - Ep. 3: Pilot".
		String tituloCard = "";
		if (textViewCardTitulo != null && midiaRelacionada.getTitulo() != null
				&& !"".equals(midiaRelacionada.getTitulo())) {
			
			
			

				if (midiaRelacionada.getMetadados() != null
						&& midiaRelacionada.getMetadados().getProgramaCompleto() != null
						&& midiaRelacionada.getMetadados().getProgramaCompleto()
								.getTitulo() != null
						&& !"".equals(midiaRelacionada.getMetadados()
								.getProgramaCompleto().getTitulo()))

				{
					// caso possua programaCompleto com titulo, sera o
					// cabecalho do CardTitulo
					tituloCard += midiaRelacionada.getMetadados().getProgramaCompleto()
							.getTitulo();
					if (midiaRelacionada.getMetadados().getNumero() != Integer.MIN_VALUE
							&& midiaRelacionada.getMetadados().getNumero() != 0) {
						tituloCard += ("".equals(tituloCard) ? "" : " - ")
								+ "Ep. " + midiaRelacionada.getMetadados().getNumero();
					}
				}
				
				tituloCard += ("".equals(tituloCard) ? "" : ": ")
						+ midiaRelacionada.getTitulo();
				
				// Caso o titulo do cardTitulo seja atualizado, seu
				// visibility sera habilitado
				textViewCardTitulo.setVisibility(View.VISIBLE);
				textViewCardTitulo.setText(tituloCard);
			
		}
		
		// Titulo secundario do programa
		TextView textViewCardSubtitulo = (TextView) view
				.findViewById(R.id.textViewMidiaCardSubtitulo);
		// Same scheme with secondary titles. Without a program subtitle it is the secondary title
		// alone.
		String subTitCard = "";
		if (textViewCardSubtitulo != null
				&& midiaRelacionada.getTituloSecundario() != null
				&& !"".equals(midiaRelacionada.getTituloSecundario())) {

			if (midiaRelacionada.getMetadados() != null
					&& midiaRelacionada.getMetadados().getProgramaCompleto() != null
					&& midiaRelacionada.getMetadados().getProgramaCompleto()
							.getTituloSecundario() != null
					&& !""
							.equals(midiaRelacionada.getMetadados()
									.getProgramaCompleto()
									.getTituloSecundario())) {

				// caso possua programaCompleto com titulo, sera o
				// cabecalho do CardSubtitulo
				subTitCard += midiaRelacionada.getMetadados()
						.getProgramaCompleto().getTituloSecundario();
				if (midiaRelacionada.getMetadados().getNumero() != Integer.MIN_VALUE
						&& midiaRelacionada.getMetadados().getNumero() != 0) {
					subTitCard += ("".equals(subTitCard) ? "" : " - ")
							+ "Ep. " + midiaRelacionada.getMetadados().getNumero();
				}
			}
			
			subTitCard += ("".equals(subTitCard) ? "" : ": ")
					+ midiaRelacionada.getTituloSecundario();
			
			

			// Caso o subTitulo do cardSubtitulo seja atualizado, seu
			// visibility sera habilitado
			textViewCardSubtitulo.setVisibility(View.VISIBLE);
			textViewCardSubtitulo.setText(subTitCard);
		}

		
	}

	// Registers the three receivers each time the fragment resumes, matching the unregister calls
	// in onPause. It then either restarts the screen after a login or refreshes the progress after
	// playback.
	@Override
	public void onResume() {
		super.onResume();

		// MetadadosTask ---------------------------------------------------//
		IntentFilter ifMetadadosTask = new IntentFilter();
		ifMetadadosTask.addAction(MetadadosTask.INTENT);
		activity.registerReceiver(metadadosReceiver, ifMetadadosTask);

		// CheckFavoritoTask -----------------------------------------------------//
		IntentFilter ifCheckFavoritoTask = new IntentFilter();
		ifCheckFavoritoTask.addAction(CheckFavoritoTask.INTENT);
		activity.registerReceiver(checkFavoritoReceiver,
				ifCheckFavoritoTask);

		// MidiasRelacionadasTask
		// ------------------------------------------------//
		IntentFilter ifMidiasRelacionadas = new IntentFilter();
		ifMidiasRelacionadas.addAction(MidiasRelacionadasTask.INTENT);
		activity.registerReceiver(midiasRelacionadasReceiver,
				ifMidiasRelacionadas);

		// vodUser still holding its sentinel while a user now has the session onCreate asks for
		// means login happened after onCreate, for example through LoginActivity opened from the
		// buttons here. The activity is restarted with its own intent so that onCreate takes the
		// logged-in path.
		if (vodUser == Long.MIN_VALUE && midia.getId() != Long.MIN_VALUE
				&& AppCommon.getVodApplication(activity).getUsuario().getSuccess()
				&& new Date().getTime() < new AppPrefs(activity).getLong(activity,
						AppPrefs.TOKEN_EXPIRACAO)) {
			// Refresh
			Intent intent = activity.getIntent();
			// The activity finishes first and its own intent is started again only when online.
			// Offline, the screen just closes.
			activity.finish();
			if (HttpCommon.checkConnection(activity)) {
				startActivity(intent);
			}
		}else if(AppCommon.getBooleanSharedPreferences(activity, "reloadProgressBar")){
			
			AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", false);
			
			Usuario usuario = AppCommon.getVodApplication(activity).getUsuario();
			// Uses the user's vodUser without repeating the session test.
			new ProgressTask(this, midia, usuario.getVodUser()).execute();
		}
	}

	// onPause has already unregistered all three. unregisterReceiver throws for a receiver that is
	// not registered, and that exception is caught here.
	@Override
	public void onDestroy() {
		try {
			activity.unregisterReceiver(checkFavoritoReceiver);
			activity.unregisterReceiver(midiasRelacionadasReceiver);
			activity.unregisterReceiver(metadadosReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Unregisters in the same order as onDestroy. If one call throws, the ones after it in the
	// block are skipped.
	@Override
	public void onPause() {
		try {
			activity.unregisterReceiver(checkFavoritoReceiver);
			activity.unregisterReceiver(midiasRelacionadasReceiver);
			activity.unregisterReceiver(metadadosReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	public Midia getMidia() {
		return midia;
	}

	// Replaces the media that the click listeners and favorite calls read. The views are not
	// redrawn.
	public void setMidia(Midia midia) {
		this.midia = midia;
	}

	public String getPathSlug() {
		return pathSlug;
	}

	// Only onCreate reads it, so it has to be set before onCreate to change the tracked view.
	public void setPathSlug(String pathSlug) {
		this.pathSlug = pathSlug;
	}

	// The dialog is dismissed by mHandler when the favorite request reports its result, or at once
	// when the request finds no connection.
	public void showLoading() {
		// Shows the single shared dialog with the texto_aguardando message.
		progressDialog.setMessage(getResources().getString(
				R.string.texto_aguardando));
		progressDialog.show();
	}

}
