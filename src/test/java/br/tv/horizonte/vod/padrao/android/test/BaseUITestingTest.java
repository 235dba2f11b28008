/*
 * Runs a BaseUITesting script inside Robolectric and checks where its screenshots land, under
 * /data/local/tmp/<project>/<device>. A first run for a device with no folder must fail without
 * opening the app. A second run, once the folder exists, must pass, write two numbered captures
 * and start SplashActivity as the launcher would. Everything the test created is removed
 * afterwards.
 */
package br.tv.horizonte.vod.padrao.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.SplashActivity;

import junit.framework.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseUITestingTest {

	/** A UI script as the project writes them: setUp opens the app, the test captures its first screen. */
	public static class Roteiro extends BaseUITesting {
		public void testPrimeiraTela() {
			takeScreenshot();
		}
	}

	/** Runs the script as the uiautomator runner does: its "-e" parameters, then setUp, the test method, tearDown. */
	private static TestResult rodar(String device) {
		Roteiro roteiro = new Roteiro();
		// The JUnit 3 name picks the method that run() calls; the TestResult it returns collects
		// failures instead of throwing them.
		roteiro.setName("testPrimeiraTela");
		Bundle params = new Bundle();
		params.putString("project", "Receitas");
		params.putString("device", device);
		roteiro.setParams(params);
		return roteiro.run();
	}

	private static void apagar(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion; a
		// delete that fails goes unnoticed.
		File[] filhos = f.listFiles();
		for (int i = 0; filhos != null && i < filhos.length; i++) {
			apagar(filhos[i]);
		}
		f.delete();
	}

	@Test
	public void abreOAppPeloLauncherECapturaAsTelas() {
		// criada climbs to the highest missing ancestor: for example, with /data/local/tmp present
		// it stops at /data/local/tmp/Receitas, so the cleanup removes only folders this run made.
		File pasta = new File("/data/local/tmp/Receitas/robolectric"), criada = pasta;
		while (!criada.getParentFile().exists()) {
			criada = criada.getParentFile();
		}
		try {
			// no directory for this device: the capture is not written, the script fails and no app is opened
			TestResult semPasta = rodar("sem-pasta");
			assertEquals(1, semPasta.failureCount());
			assertFalse(new File("/data/local/tmp/Receitas/sem-pasta/1.png").exists());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			pasta.mkdirs();
			assertTrue(rodar("robolectric").wasSuccessful());
			// the failed capture did not advance the counter: the app list is 1.png, the app's first screen 2.png
			assertTrue(new File(pasta, "1.png").length() > 0);
			assertTrue(new File(pasta, "2.png").length() > 0);
			Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(SplashActivity.class.getName(), app.getComponent().getClassName());
			assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
		} finally {
			apagar(criada);
		}
	}
}
