/*
 * Builds the event screen straight into the hosting activity's layout during onCreate. It inflates
 * the highlight card into relativeLayoutDestaqueAoVivo. When more than the highlight exists, it
 * sets up a two-tab TabHost whose changes toggle the ItensAoVivo and ItensAoVivoVideo containers
 * and swap the two list fragments into them. Nothing is fetched: all data comes from the
 * activity's intent, and the loading indicator is dismissed at the end whichever branch ran.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

/**
 * Evento futuro, aberto da lista de agendados. Como o AoVivoFragment, mostra o destaque do evento
 * (a primeira mídia do extra "midiasEvento") e, com duas ou mais mídias, as abas de itens e de
 * vídeos. As abas leem as mídias do mesmo extra, sem a primeira; aqui o evento ainda não começou,
 * por isso não há botão de assistir e a aba de itens não monta vídeos.
 */
public class EventoFragment extends BaseFragment {

	private BaseActivity activity = null;
	/**
	 * Both list fragments are created once in onCreate and reused on every tab change, so each tab
	 * always shows the same instance.
	 */
	private ItensAoVivoFragment itensAoVivoFragment = null;
	private ItensAoVivoVideoFragment itensAoVivoVideoFragment = null;
	private TabHost mTabHost = null;
	private ArrayList<Midia> midias = null;
	private String titulo = "";

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		itensAoVivoFragment = new ItensAoVivoFragment();
		itensAoVivoVideoFragment = new ItensAoVivoVideoFragment();

		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		HttpCommon.checkConnection(activity);

		// The extra must be present and hold at least one Midia; null or an empty list makes the
		// next line throw. The first item's event title also goes into tab tracking.
		midias = (ArrayList<Midia>) activity.getIntent().getSerializableExtra("midiasEvento");
		titulo = midias.get(0).getMetadados().getEvento().getTitulo();

		// Inflated without a parent, so the root's XML layout attributes are not applied until
		// addView below gives it new ones.
		RelativeLayout destaqueEvento = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_video_ao_vivo, null);

		TextView textView = (TextView) destaqueEvento.findViewById(R.id.textViewAoVivoTitulo);
		if (textView != null && titulo != null && !"".equals(titulo)) {
			textView.setText(titulo);
			textView.setVisibility(View.VISIBLE);
		}

		SmartImageView smartImageView = (SmartImageView) destaqueEvento.findViewById(R.id.imageViewAoVivoImagem);
		if (smartImageView != null) {
			// Only the placeholder is set as background; no image url is loaded for an event.
			smartImageView.setBackgroundResource(R.drawable.placeholder_evento);
			smartImageView.setVisibility(View.VISIBLE);
			if (destaqueEvento.findViewById(R.id.relativeImage) != null) {
				destaqueEvento.findViewById(R.id.relativeImage).setVisibility(View.VISIBLE);
			}
		}

		((RelativeLayout) activity.findViewById(R.id.relativeLayoutDestaqueAoVivo)).addView(destaqueEvento);

		// With a single mídia there is nothing for the tabs, and the tab area stays as the layout
		// left it.
		if (midias.size() > 1) {
			mTabHost = (TabHost) activity.findViewById(R.id.mytabhost);

			if (mTabHost != null) {
				// setup() must come before addTab when the TabHost is found with findViewById.
				mTabHost.setup();

				// A aba 0 é a de itens e a 1 a de vídeos, com a quantidade de itens que têm vídeo.
				int quantidade = 0;
				// Counting starts after the highlight: with four mídias where two of the last
				// three have an id other than Long.MIN_VALUE, quantidade is 2.
				for (Midia midia : midias.subList(1, midias.size())) {
					if (midia.getIdGloboVideos() != Long.MIN_VALUE)
						quantidade++;
				}
				setupTab(getResources().getString(R.string.action_avovivo_tab1), 0);
				setupTab(getResources().getString(R.string.action_avovivo_tab2), quantidade);

				LinearLayout linearLayoutTab = (LinearLayout) activity.findViewById(R.id.linearLayoutTab);
				if (linearLayoutTab != null) {
					linearLayoutTab.setVisibility(View.VISIBLE);
				}

				Bundle bundle = new Bundle();
				bundle.putBoolean("montaVideo", false);
				itensAoVivoFragment.setArguments(bundle);

				// The items fragment is added at once, so it shows before any tab change; the
				// video fragment is attached only on the first switch to its tab.
				activity.getSupportFragmentManager().beginTransaction().add(R.id.ItensAoVivo, itensAoVivoFragment).commit();

				mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						// Every switch is pushed to the back stack, so Back undoes the latest
						// replace before leaving the screen.
						ft.addToBackStack(null);

						// The tab index decides, not tabId, because tabId is the tab's label text.
						boolean itens = mTabHost.getCurrentTab() == 0;
						activity.findViewById(R.id.ItensAoVivo).setVisibility(itens ? View.VISIBLE : View.GONE);
						activity.findViewById(R.id.ItensAoVivoVideo).setVisibility(itens ? View.GONE : View.VISIBLE);
						if (itens) {
							ft.replace(R.id.ItensAoVivo, itensAoVivoFragment);
						} else {
							ft.replace(R.id.ItensAoVivoVideo, itensAoVivoVideoFragment);
						}
						ft.commit();

						// The label is tracked as the action, with the event title after a leading
						// space.
						AppCommon.getVodApplication(getActivity())
							.trackEvent(getResources().getString(R.string.track_event_title_live), tabId, " " + titulo, null);
					}
				});
			}
		}

		// Runs whether or not the tabs were built.
		activity.dismissLoading();
	}

	/**
	 * O tag é o id e o texto da aba; a quantidade aparece no selo da aba quando maior que zero.
	 */
	private void setupTab(final String tag, int quantidade) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View tabview = inflater.inflate(R.layout.tabs_bg, null);
		((TextView) tabview.findViewById(R.id.tabsText)).setText(tag);

		// The items tab is always set up with 0, so only the video tab can get the count badge.
		if (quantidade > 0) {
			((LinearLayout) tabview.findViewById(R.id.relativeLayoutQuantidade)).addView(inflater.inflate(R.layout.quantidade_videos, null));
			tabview.findViewById(R.id.relativeLayoutQuantidadeVideos).setVisibility(View.VISIBLE);
			((TextView) tabview.findViewById(R.id.quantidadeVideos)).setText(quantidade + "");
		}

		// Every tab returns this same empty view; the real lists live in the ItensAoVivo
		// containers toggled by the listener.
		final View conteudo = new TextView(activity);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return conteudo;
			}
		}));
	}

}
