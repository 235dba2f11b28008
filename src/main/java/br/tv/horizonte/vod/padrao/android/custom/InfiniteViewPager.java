/*
 * A ViewPager that swaps any adapter for a wrapper with a large repeated range of virtual pages.
 * It also keeps a reference to a second pager for the page listener to drive.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager de paginação quase sem fim. O adapter recebido é envolvido num que repete as suas
 * páginas VOLTAS vezes para cada lado; as posições do pager (setCurrentItem, getCurrentItem,
 * onPageSelected) são as virtuais, e o adapter original só vê posições reais (virtual % total).
 * getOffsetAmount() é a posição virtual do primeiro item no meio da faixa.
 */
public class InfiniteViewPager extends ViewPager {

	private static final int VOLTAS = 100;

	/** Pager que acompanha este (o trilho de destaques), movido pelo listener de página. */
	private ViewPager dependentView = null;

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Every adapter passed in is wrapped, so getAdapter returns the wrapper, never the
		// caller's own adapter.
		super.setAdapter(new InfinitePagerAdapter(adapter));
	}

	public int getOffsetAmount() {
		// Requires setAdapter first; with 4 pages the offset is 400 in a virtual range of 800, and
		// 400 % 4 = 0 is the first page.
		return ((InfinitePagerAdapter) getAdapter()).adapter.getCount() * VOLTAS;
	}

	public ViewPager getDependentView() {
		return dependentView;
	}

	public void setDependentView(ViewPager dependentView) {
		this.dependentView = dependentView;
	}

	/**
	 * Only count, instantiate, destroy and isViewFromObject reach the wrapped adapter; its other
	 * overrides, such as page titles, are not used.
	 */
	private static class InfinitePagerAdapter extends PagerAdapter {

		private final PagerAdapter adapter;

		InfinitePagerAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			// Zero real pages give a count of zero, so the pager never asks for a position and the
			// modulo below never divides by zero.
			return adapter.getCount() * VOLTAS * 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With 4 real pages, virtual position 402 reaches the wrapped adapter as 402 % 4 = 2.
			return adapter.instantiateItem(container, position % adapter.getCount());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, position % adapter.getCount(), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

	}

}
