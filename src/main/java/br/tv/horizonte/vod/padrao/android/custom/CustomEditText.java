/*
 * EditText for the search field that, once given an Activity, turns Back into closing that
 * Activity.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Campo de busca. Com o teclado aberto, o Voltar fecha a atividade de uma vez, em vez de apenas
 * esconder o teclado.
 */
public class CustomEditText extends EditText {

	private Activity activity = null;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the up event is consumed; the down event goes on to super. Without setActivity,
		// Back behaves as usual.
		if (activity != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			activity.finish();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
