/*
 * WebView whose touches are all taken over to open the link stored in its tag.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView do banner de publicidade. O PublicidadeTask guarda no tag o link do anúncio; um toque
 * no banner abre esse link fora dele, no navegador.
 */
public class PublicidadeWebView extends WebView {

	public PublicidadeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the up event of a touch opens the link; a null or empty tag does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && getTag() != null && !"".equals(getTag().toString())) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTag().toString())));
		}
		// Always consumes the event without calling super, so the page itself never scrolls or
		// follows its own links.
		return true;
	}

}
