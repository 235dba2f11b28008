/*
 * Downloads an advertising HTML snippet off the UI thread, takes the last link target and image
 * source from it, and wraps it in the html_publicidade template. Back on the UI thread, the banner
 * container is pushed off screen and the WebView loads the HTML. The page-finished broadcast then
 * starts a slide-in, a three-second hold and a slide-out. A close button cancels that sequence,
 * slides the banner away and stores the close time in VodApplication. The fields carry state from
 * montaPublicidade to criaPublicidade, so the two run in that order on one instance.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.custom.PublicidadeWebView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

@SuppressLint("SetJavaScriptEnabled")
public class PublicidadeTask extends AsyncTask<Integer, Void, String> {

	/**
	 * Read from the url_publicidade resource in the constructor; an empty value makes
	 * montaPublicidade skip the download.
	 */
	String url = "";
	StringBuffer strHTML = new StringBuffer(1024);
	URL urlNoticia;
	/**
	 * Set only when the URL is empty or no connected network is found.
	 */
	boolean erroConexao = false;
	Activity atividade;
	View view;
	/**
	 * Href of the last anchor parsed by montaPublicidade, later stored as the tag of the ad view.
	 */
	String strA = "";
	String strImagem = "";
	VodApplication vodApplication;

	public PublicidadeTask(Activity atividade) {

		this.atividade = atividade;
		vodApplication = AppCommon.getVodApplication(atividade);
		url = atividade.getResources().getString(R.string.url_publicidade);
	}

	@Override
	protected String doInBackground(Integer... params) {

		Log.d("PublicidadeTask", "executando a asyntask");

		return montaPublicidade();
	}

	@Override
	protected void onPostExecute(String htmlPublicidade) {

		// No banner setup happens for a null or empty result, which is what an empty URL, a
		// missing network or an empty response gives.
		if (htmlPublicidade != null && !"".equals(htmlPublicidade)) {

			inicializaPublicidade();
			criaPublicidade(htmlPublicidade);
		}
	}

	protected String montaPublicidade() {

		ConnectivityManager connectivityManager = (ConnectivityManager) atividade
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Log.d("PublicidadeTask", "buscando no servidor a asyntask");

		String html = "";

		// Both a non-empty URL and an active, connected network are required; otherwise nothing is
		// fetched, erroConexao is set and the empty html is returned.
		if (url != null && !"".equals(url)
				&& connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {

			try {

				urlNoticia = new URL(url);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlNoticia.openStream()));

				Log.d("PublicidadeTask", urlNoticia.toString());

				// readLine drops line terminators, so the lines are joined with no separator
				// between them.
				while ((html = in.readLine()) != null) {

					strHTML.append(html);
				}
				in.close();

				// TESTE DA URL DA PUBLICIDADE
				Source source = new Source(strHTML.toString());

				List<Element> lstA = source.getAllElements("a");

				// Each anchor overwrites strA and each img inside it overwrites strImagem, so with
				// two linked images the values left are those of the second; an anchor without an
				// img keeps the earlier strImagem.
				for (Element element : lstA) {
					strA = element.getAttributeValue("href");

					List<Element> lstIMG = element.getAllElements("img");

					for (Iterator<Element> iterator = lstIMG.iterator(); iterator
							.hasNext();) {

						Element imgElement = iterator.next();

						strImagem = imgElement.getAttributeValue("src");
					}

					source.getAllElements("a").remove(element);
				}

				Log.d("URL ELEMENTO A - ", "URL ELEMENTO A -   " + strA);
				Log.d("URL ELEMENTO SRC IMAGEM - ", "URL ELEMENTO SRC IMAGEM -   " + strImagem);

				// FIM - TESTE DA URL DA PUBLICIDADE

				Log.d("PublicidadeTask", "strHTML: " + strHTML.toString());

				// html leaves the read loop as null, so it is reset to empty before the template
				// is applied.
				html = "";

				if (!"".equals(strHTML.toString())) {

					// The "<!--" and "//-->" markers are stripped from the response before it
					// becomes the argument of the html_publicidade format string.
					html = atividade
							.getResources()
							.getString(
									R.string.html_publicidade,
									strHTML.toString().replaceAll("<!--", "")
											.replaceAll("//-->", ""));

					Log.d("PublicidadeTask", "HTML: " + html);
				}
			} catch (MalformedURLException e) {

				// Failures are only logged, and html is returned as it stood when the exception
				// was thrown.
				Log.d("PublicidadeTask", "ERRO NA URL", e);
			} catch (IOException e) {

				Log.d("PublicidadeTask", "ERRO DE IO", e);
			} catch (Exception e) {

				Log.d("PublicidadeTask", "ERRO NAO IDENTIFICADO", e);
			}

		} else {
			erroConexao = true;

		}

		return html;
	}

	public void inicializaPublicidade() {

		try {

			if (atividade.findViewById(R.id.linearPublicidade) != null) {

				final View linearPublicidade = atividade
						.findViewById(R.id.linearPublicidade);

				// The dimension is truncated to whole pixels; setting translationY to it shifts
				// the banner one banner height below its layout position.
				final int slide = (int) atividade.getResources().getDimension(
						R.dimen.height_publicidade);

				// A zero duration applies the offset at once, so the banner starts hidden before
				// criaPublicidade slides it in.
				ObjectAnimator.ofFloat(linearPublicidade, "translationY",
						new float[] { slide }).setDuration(0).start();
			}

		} catch (Exception e) {

			Log.d("AppCommon.inicializaPublicidade", "Erro na animcao", e);
		}

	}

	public void criaPublicidade(final String htmlPublicidade) {

		// Nothing is shown if the activity layout has no linearPublicidade container.
		if (atividade.findViewById(R.id.linearPublicidade) != null) {

			final View linearPublicidade = atividade
					.findViewById(R.id.linearPublicidade);

			final int slide = (int) atividade.getResources().getDimension(
					R.dimen.height_publicidade);

			WebView webView = linearPublicidade
					.findViewById(R.id.webViewPublicidade);

			// The page-finished callback only sends a broadcast; the receiver registered below
			// runs the animation.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					Intent intent = new Intent(
							"br.tv.horizonte.vod.padrao.android.intentloadingpublicidade");
					atividade.sendBroadcast(intent);

					super.onPageFinished(view, url);
				}
			});

			PublicidadeWebView customWebView = atividade
					.findViewById(R.id.webViewPublicidade);
			// findViewById returns the same view as webView here; its tag holds the last anchor
			// href found by montaPublicidade.
			customWebView.setTag(strA); // Setando a url da publicidade
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			final LinearLayout linearFecharPublicidade = atividade
					.findViewById(R.id.LinearMargemFecharPublicidade);

			linearPublicidade.setVisibility(View.VISIBLE);
			linearPublicidade.setEnabled(true);
			linearPublicidade.setClickable(true);

			try {

				final BroadcastReceiver mReceiverPublicidade = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {

						// One page-finished broadcast per ad: the receiver is released once it
						// has run, so it neither leaks nor replays the ad on later broadcasts.
						atividade.unregisterReceiver(this);

						final AnimatorSet set = new AnimatorSet();
						// Slides in from the offset to 0 over 1000 ms, holds for 3000 ms with
						// alpha fixed at 1, then slides back out over 1000 ms, five seconds in
						// all.
						set.playSequentially(
								ObjectAnimator
										.ofFloat(linearPublicidade,
												"translationY", new float[] {
														slide, 0 })
										.setDuration(1000),
								ObjectAnimator.ofFloat(linearPublicidade,
										"alpha", new float[] { 1f, 1f })
										.setDuration(3000),
								ObjectAnimator.ofFloat(linearPublicidade,
										"translationY", new float[] { slide })
										.setDuration(1000));
						set.start();

						set.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
								linearPublicidade.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {

								linearPublicidade.clearAnimation();
								linearPublicidade.invalidate();
								linearPublicidade.refreshDrawableState();
								// After the slide-out the banner leaves the layout and stops
								// taking clicks.
								linearPublicidade.setVisibility(View.GONE);
								linearPublicidade.setClickable(false);

							}

							@Override
							public void onAnimationCancel(Animator animation) {

								Toast.makeText(atividade, "CANCEL",
										Toast.LENGTH_SHORT).show();

							}
						});

						linearFecharPublicidade
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Listeners are removed before cancel, so cancelling
										// neither shows the Toast nor runs the end handler of the
										// automatic sequence; the close animation's own listener
										// hides the banner instead.
										set.removeAllListeners();
										set.cancel();

										ObjectAnimator animacaoFechar = ObjectAnimator
												.ofFloat(
														linearPublicidade,
														"translationY",
														new float[] { slide })
												.setDuration(1000);
										animacaoFechar.start();

										// The close moment is stored as milliseconds since the
										// epoch.
										vodApplication
												.setPublicidadeTimestampFechado(new Date()
														.getTime());

										animacaoFechar.addListener(new Animator.AnimatorListener() {

															@Override
															public void onAnimationStart(
																	Animator animation) {

																linearPublicidade
																		.setVisibility(View.VISIBLE);
															}

															@Override
															public void onAnimationRepeat(
																	Animator animation) {

															}

															@Override
															public void onAnimationEnd(
																	Animator animation) {

																linearPublicidade
																		.clearAnimation();
																linearPublicidade
																		.invalidate();
																linearPublicidade
																		.refreshDrawableState();
																linearPublicidade
																		.setVisibility(View.GONE);
																linearPublicidade
																		.setClickable(false);
															}

															@Override
															public void onAnimationCancel(
																	Animator animation) {

															}
														});

									}

								});

					}

				};

				final IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("br.tv.horizonte.vod.padrao.android.intentloadingpublicidade");
				// The receiver is registered before loadData, so the page-finished broadcast it
				// waits for can be received; it unregisters itself when that broadcast arrives.
				if (atividade != null)
					atividade.registerReceiver((mReceiverPublicidade), intentFilter);

				// When this load completes, onPageFinished sends the broadcast that the receiver
				// above waits for.
				webView.loadData(htmlPublicidade, "text/html", "utf-8");

			} catch (Exception e) {

				Log.d("AppCommon.criarPublicidade",
						"Erro no download da publicidade", e);
			}
		}
	}

	/**
	 * Converts density-independent pixels to pixels using the display density; at density 2.0, 10
	 * dp gives 20 px.
	 */
	public static float converteDPparaPX(float dp, Context context) {
		Resources resources = context.getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics());
	}
}
