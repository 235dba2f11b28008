/*
 * TextView that always ends overflowing text with an ellipsis at its end.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Texto de várias linhas que termina em "…" quando passa de maxLines (setMaxLines). O corte é
 * feito pelo próprio layout de texto da plataforma, que reticencia o fim da última linha.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super reads the XML attributes, so it replaces any ellipsize value given in
		// the layout.
		setEllipsize(TextUtils.TruncateAt.END);
	}

}
