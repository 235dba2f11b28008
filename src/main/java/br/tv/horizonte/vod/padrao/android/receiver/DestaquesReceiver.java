/*
 * Hands featured content from the "destaques" broadcast extra to its DestaquesFragment and hides
 * the loading indicator. When the featured rail container is visible, it also moves the rail pager
 * back to its starting item.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.fragment.DestaquesFragment;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

public class DestaquesReceiver extends BroadcastReceiver {
	private DestaquesFragment fragment = null;

	public DestaquesReceiver(DestaquesFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.hasExtra("destaques")) {
			fragment.updateDestaques((Destaques) intent.getSerializableExtra("destaques"));
			fragment.getBaseActivity().dismissLoading();
			// reposiciona o trilho de destaques no item inicial
			if (fragment.getActivity().findViewById(R.id.containerTrilhoDestaques).getVisibility() == View.VISIBLE) {
				DisplayMetrics metrics = new DisplayMetrics();
				fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

				InfiniteViewPager trilhoPager = fragment.getActivity().findViewById(R.id.viewPagerTrilhoDestaques);
				// Two fake drags of one pager width, first one way and then back, leave the pager
				// where it began while running it through its drag and scroll callbacks.
				// fakeDragBy requires beginFakeDrag first, and each drag is closed with
				// endFakeDrag.
				trilhoPager.beginFakeDrag();
				trilhoPager.fakeDragBy(trilhoPager.getWidth() * -1);
				trilhoPager.endFakeDrag();
				trilhoPager.beginFakeDrag();
				trilhoPager.fakeDragBy(trilhoPager.getWidth());
				trilhoPager.endFakeDrag();

				trilhoPager.setCurrentItem(trilhoPager.getOffsetAmount());
			}
		}
	}

}
