/*
 * onCreate shows the loading indicator, records the home view and starts DestaquesTask. The result
 * returns as a DestaquesTask.INTENT broadcast that DestaquesReceiver passes to updateDestaques.
 * The receiver is registered only between onResume and onPause.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.DestaquesViewPagerAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.listener.DestaquesOnPageChangeListener;
import br.tv.horizonte.vod.padrao.android.receiver.DestaquesReceiver;
import br.tv.horizonte.vod.padrao.android.task.DestaquesTask;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

/**
 * Destaques da home. Não tem view própria: preenche os pagers do layout activity_main (o pager
 * principal e o trilho que o acompanha) quando o DestaquesTask entrega a lista pelo
 * DestaquesReceiver.
 */
public class DestaquesFragment extends BaseFragment {

	/**
	 * One receiver instance for the fragment's lifetime, registered again on every resume.
	 */
	private BroadcastReceiver destaquesReceiver = new DestaquesReceiver(this);

	private BaseActivity activity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		HttpCommon.checkConnection(activity);

		if (activity != null && !activity.isFinishing()) {
			activity.showLoading();
		}

		AppCommon.getVodApplication(activity).trackView("home");

		new DestaquesTask(activity).execute();
	}

	public void updateDestaques(Destaques destaques) {
		// O trilho recebe a mesma posição virtual do pager principal a cada página escolhida.
		InfiniteViewPager trilhoPager = (InfiniteViewPager) activity.findViewById(R.id.viewPagerTrilhoDestaques);
		// Each pager gets its own adapter instance, because InfiniteViewPager wraps whatever it is
		// given.
		trilhoPager.setAdapter(new DestaquesViewPagerAdapter(destaques, activity));

		InfiniteViewPager viewPager = (InfiniteViewPager) activity.findViewById(R.id.viewPagerDestaques);
		viewPager.setDependentView(trilhoPager);
		viewPager.setAdapter(new DestaquesViewPagerAdapter(destaques, activity));
		// The listener is set before the jump to the offset, so that jump from position 0 fires
		// onPageSelected; with 5 destaques the offset is 500 of 1000 virtual pages, and 500 % 5 =
		// 0 is the first destaque.
		viewPager.setOnPageChangeListener(new DestaquesOnPageChangeListener(destaques, viewPager, activity));
		// Começa no meio da faixa, no primeiro destaque, para deslizar para os dois lados.
		viewPager.setCurrentItem(viewPager.getOffsetAmount());
	}

	@Override
	public void onDestroy() {
		try {
			// onPause runs first and already unregisters, so this call throws
			// IllegalArgumentException, which is swallowed along with any other failure.
			getActivity().unregisterReceiver(destaquesReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DestaquesTask.INTENT);
		// Registered on the activity, so a result broadcast while the fragment is paused reaches
		// no one.
		activity.registerReceiver(destaquesReceiver, intentFilter);
	}
	
	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(destaquesReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

}
