/*
 * Base for the app's screens. It puts a sliding side menu behind the content, sets up the action
 * bar according to whether the screen was opened from that menu, and owns a progress dialog for
 * each activity. dismissLoading hides the dialog and then calls getPublicidade. That call starts
 * at most one ad task per activity, and only once the configured timer has passed since the
 * app-wide closed timestamp. Destroying the task root resets that timestamp to 0. switchContent
 * toggles the menu and starts a new screen only when the target title differs from the current
 * one.
 */
package br.tv.horizonte.vod.padrao.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.fragment.SlideMenuFragment;
import br.tv.horizonte.vod.padrao.android.task.PublicidadeTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Date;

/**
 * Atividade Genérica do Aplicativo que possui menu deslizante e 
 * exibição de progresso de tarefas.
 * 
 *
 */
public class BaseActivity extends SlidingFragmentActivity {

	static final float TRIGGER_DELTA = 150f;
	float historicY = Float.NaN;
	float historicX = Float.NaN;
	
	/**
	 * Guard so getPublicidade launches the ad task at most once for each activity instance.
	 */
	boolean carregouPublicidade = false;
	
	/**
	 * Each activity's own dialog, so the show, dismiss and update calls act on the activity they
	 * are called on.
	 */
	private ProgressDialog progressDialog = null;

	protected ListFragment mFrag;
	
	SlideMenuFragment slideMenuFragment = new SlideMenuFragment();
	
	boolean menuOpened = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Zero enter and exit animations, so screens opened from the side menu replace each other
		// without a transition.
		overridePendingTransition(0,0); 
		
		// The behind view and menu fragment are set up only when menu_frame is not yet in the
		// window, so a subclass or recreation that already has it keeps its fragment.
		if(findViewById(R.id.menu_frame) == null) {
			
			setBehindContentView(R.layout.menu_frame);
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			t.replace(R.id.menu_frame, slideMenuFragment);
			t.commit();
			
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		

		// Applied on every creation, whichever branch ran above.
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			
			if(getIntent().hasExtra("from_menu")){

				actionBar.setDisplayShowHomeEnabled(false);
				View mActionBarView = getLayoutInflater().inflate(R.layout.menu_open, null);
				actionBar.setCustomView(mActionBarView);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				
				if (getResources().getBoolean(R.bool.has_background_image) && findViewById(R.id.menu_open_title_bar) != null) {
					findViewById(R.id.menu_open_title_bar).setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
				}
				
			}else{
				actionBar.setDisplayHomeAsUpEnabled(true);
	
			}
		}
		
		// Created last; showLoading checks for null, but dismissLoading and updateLoading assume
		// onCreate has already run.
		progressDialog = new ProgressDialog(this);
	}

	
	/**
	 * Exibe progressbar de tarefa em andamento.
	 */
	public void showLoading() {
		if (getResources().getString(R.string.texto_aguardando) != null && progressDialog != null) {
			progressDialog.setMessage(getResources().getString(R.string.texto_aguardando));
			progressDialog.show();
		}
	}

	/**
	 * Oculta progressbar de tarefa em andamento
	 */
	public void dismissLoading() {
		progressDialog.dismiss();
		
		getPublicidade();
	}

	/**
	 * Atualiza progressbar e seu progresso.
	 */
	public void updateLoading(int value) {
		// Example: with value 40, the message is the waiting text followed by " (40%)".
		progressDialog.setMessage(getResources().getString(R.string.texto_aguardando) + " (" + value + "%)");
	}

	@Override
	public void onDestroy() {
		// Reinicia o tempo de exibicao da publicidade.
		// Se o activity ao ser destruido, significa que a o usuario pressionou Voltar
		// no ultimo activity.
		if (isTaskRoot()) {
			// With 0 stored, 0 plus the timer is below the current time, so the next session can
			// show an ad straight away.
			AppCommon.getVodApplication(this).setPublicidadeTimestampFechado(0L);
		}
		super.onDestroy();
	}
	

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_busca, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.actionBarBusca:
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(intent);
				break;
			case android.R.id.home:
				finish();
				break;
		}

		return true;
	}
	
	public void switchContent(Intent intent, View v) {
		toggleMenu(v);
		
		// Screens are started only for intents with a "titulo" extra; for example, picking
		// "Favoritos" while already on a screen titled "Favoritos" just toggles the menu.
		if(intent.hasExtra("titulo") && !intent.getSerializableExtra("titulo").equals((String)getIntent().getSerializableExtra("titulo"))){
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
	}

	public void toggleMenu(View v) {
		toggle();

		// Read right after toggle; a "menu" view is tracked only when the menu frame reports
		// VISIBLE.
		if (findViewById(R.id.menu_frame).getVisibility() == View.VISIBLE) {
			AppCommon.getVodApplication(this).trackView("menu");
		}

	}
	
	
	/**
	 * Compares milliseconds: with closed timestamp T and a timer of 60000, the ad task starts only
	 * once the current time is past T + 60000 and the show-ads flag is on.
	 */
	public void getPublicidade() {		
				
		// Somente exibir a publicidade quando o timer for ativado
		if (getResources().getBoolean(R.bool.exibe_publicidade) && 
				(AppCommon.getVodApplication(this).getPublicidadeTimestampFechado() + 
						getResources().getInteger(R.integer.timer_publicidade) < 
							new Date().getTime() ? true : false)) {
			
			// Later dismissLoading calls on the same activity do not start another task.
			if (!carregouPublicidade) {
				new PublicidadeTask(BaseActivity.this).execute();
				carregouPublicidade = true;
			}
			
		}
	}
	
}
