/*
 * Base for the app's fragments; getBaseActivity casts the host activity to BaseActivity.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import br.tv.horizonte.vod.padrao.android.BaseActivity;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class BaseFragment extends SherlockFragment {
	
	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

}
