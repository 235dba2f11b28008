/*
 * Base UI Automator test case that, before each test, returns to the home screen and launches the
 * app whose drawer label equals the "project" run parameter. takeScreenshot saves numbered PNGs
 * under a per-project, per-device folder.
 */
package br.tv.horizonte.vod.padrao.android.test;

import android.view.View;
import android.widget.TextView;

import com.android.uiautomator.core.UiObject;
import com.android.uiautomator.core.UiObjectNotFoundException;
import com.android.uiautomator.core.UiSelector;
import com.android.uiautomator.testrunner.UiAutomatorTestCase;

import java.io.File;

public class BaseUITesting extends UiAutomatorTestCase {
	/** O número da screenshot */
	private static int screenshotNumber = 1;

	/** {@inheritDoc} */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs after super.setUp for every test method, so each test begins with the app freshly
		// opened from the drawer.
		startApp();
	}

	/** Tira a screenshot */
	public void takeScreenshot() {
		final String PROJECT = getParams().getString("project") ;
		final String DEVICE = getParams().getString("device") ;
		// With project "demo" and device "phone", the first call writes
		// /data/local/tmp/demo/phone/1.png; a missing parameter makes getString return null, which
		// shows up as "null" in the path.
		String filePath = "/data/local/tmp/" + PROJECT + "/" + DEVICE + "/" + screenshotNumber + ".png";
		System.out.println("Capturando tela [" + filePath + "]");
		// A failed capture fails the test before the counter moves on, so the next capture reuses
		// the same number.
		assertTrue(getUiDevice().takeScreenshot(new File(filePath)));
		screenshotNumber++;
	}
	
	/** Inicia o App */
    private void startApp() throws UiObjectNotFoundException {
		getUiDevice().pressHome();
		//Desliza a tela
		try {
			// Any error from the swipe is swallowed, so a device with no slide area still goes on
			// to the Apps button.
			UiObject slideArea = new UiObject(new UiSelector().className(View.class.getName()).descriptionContains("Slide"));
			slideArea.swipeRight(100);
			slideArea.waitUntilGone(100);
		} catch (Exception ex) {
			/* Ignora */
		}
		// Clica no botão de aplicativos
		UiObject appsBtn = new UiObject(new UiSelector().className(TextView.class.getName()).description("Apps"));
		appsBtn.clickAndWaitForNewWindow();
		//Abre o app a partir do nome do projeto
		UiObject appsView =  new UiObject(new UiSelector().className(TextView.class.getName()).text(getParams().getString("project")));
		// Taken before the click, so each setUp saves an image of the app drawer.
		takeScreenshot();
		appsView.clickAndWaitForNewWindow();
    }
	
}
