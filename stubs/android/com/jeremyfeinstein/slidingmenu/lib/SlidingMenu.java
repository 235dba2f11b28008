/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no reachable
 * registry serves. It holds the menu view set by SlidingFragmentActivity.setBehindContentView,
 * laid over the content leaving the behind offset of the content in sight, with the shadow at its
 * edge and the uncovered content faded. toggle() shows and hides it; a tap on the uncovered content
 * hides it. Opening it by dragging the content is not rebuilt: the sliding and touch-mode settings
 * are taken and ignored.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View menu = null;
	private int shadowWidth = 0;
	private Drawable shadowDrawable = null;
	private int behindOffset = 0;
	private float fadeDegree = 0f;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(View.GONE);
		addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		aplicaOffset();
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows or hides the menu at once, while SlidingMenu slides the content aside with an
	 * animation.
	 */
	public void toggle() {
		if (menu != null) {
			menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
			invalidate();
		}
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		aplicaOffset();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	private void aplicaOffset() {
		if (menu != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menu.getLayoutParams();
			params.rightMargin = behindOffset;
			menu.setLayoutParams(params);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (isMenuShowing()) {
			// fade over the part of the content left in sight, then the shadow at the menu's edge
			int salvo = canvas.save();
			canvas.clipRect(menu.getRight(), 0, getWidth(), getHeight());
			// This darkens the uncovered content, while SlidingMenu applies the fade degree to the
			// menu itself as it opens.
			canvas.drawColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
			canvas.restoreToCount(salvo);
		}
		super.dispatchDraw(canvas);
		if (isMenuShowing() && shadowDrawable != null) {
			shadowDrawable.setBounds(menu.getRight(), 0, menu.getRight() + shadowWidth, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hidden, the menu lets every touch through to the content.
		if (!isMenuShowing()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > menu.getRight()) {
			toggle();
		}
		return true;
	}

}
