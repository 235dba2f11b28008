/*
 * ProgressBar that is horizontal and counts 0 to 100 from construction.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Barra horizontal do progresso assistido, em porcentagem (setProgress de 0 a 100).
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style attribute is passed as the default, so the bar is horizontal even
		// when the layout gives no style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}

}
