/*
 * Keeps the featured title, description and watch button in step with the page shown by an
 * InfiniteViewPager, and passes each selection on to the pager's dependent view. Pager positions
 * can run past the item count, so they are folded back into list indexes with a modulo.
 */
package br.tv.horizonte.vod.padrao.android.listener;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

public class DestaquesOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private Destaques destaques;
	private Activity activity;
	private InfiniteViewPager viewPager;
	/**
	 * Index of the item that was current when a drag began, folded into list range; it is -1 until
	 * the first drag.
	 */
	private int prevPage = -1;

	public DestaquesOnPageChangeListener(Destaques destaques,
			InfiniteViewPager viewPager, Activity activity) {
		super();
		this.destaques = destaques;
		this.viewPager = viewPager;
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Example: with 5 items, position 12 maps to 12 % 5 = 2, and positions below the count are
		// used as they are. An empty list would make the modulo divide by zero, so the list must
		// hold at least one item.
		int realPosition = position;
		if (position >= destaques.getDestaques().size()) {
			realPosition = position % destaques.getDestaques().size();
		}
        TextView textViewDestaques = (TextView) activity
				.findViewById(R.id.textViewDestaques);
		if (textViewDestaques != null) {
			textViewDestaques.setText(destaques.getDestaques().get(realPosition)
					.getTitulo().toString());
			// The tag carries the current item, so other code can read which item the view shows.
			textViewDestaques.setTag(destaques.getDestaques().get(realPosition));
		}

		TextView textViewDescricaoDestaques = (TextView) activity
				.findViewById(R.id.textViewDescricaoDestaques);		
		if (textViewDescricaoDestaques != null) {
			textViewDescricaoDestaques.setText(destaques.getDestaques().get(realPosition)
			.getDescricao().toString());
			textViewDescricaoDestaques.setTag(destaques.getDestaques().get(realPosition));
		}
		
		Button btnAssistirDestaques = (Button) activity
				.findViewById(R.id.btnAssistirDestaques);
		// Unlike the two text views, the button is not null-checked, so the layout must contain
		// it.
		btnAssistirDestaques.setTag(destaques.getDestaques().get(realPosition));


		if (viewPager.getDependentView() != null) {
			// The raw position, not the folded one, is passed on, so a linked pager stays at the
			// same unfolded index.
			viewPager.getDependentView().setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged (int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			 prevPage = viewPager.getCurrentItem();
			if (prevPage >= destaques.getDestaques().size()) {
				prevPage = prevPage % destaques.getDestaques().size();
			}
		}
	}

}
