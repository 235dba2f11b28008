/*
 * Runs the app from its launcher screen to a rendered home, with native graphics on a 360x640 dp
 * screen so that drawing produces real pixels. The splash is polled until it finishes, and the
 * intent it started builds MainActivity. The test then waits for the highlights text and image to
 * arrive. It draws the decor view for a second of frames into one bitmap, prints the texts that
 * are shown, paints any open dialog over the home and saves the bitmap as a PNG.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README "Start:"): the server stand-in is up (AppTest), the launcher SplashActivity runs, the
 * splash timer passes, the intent it starts opens MainActivity; prints the home's visible texts and writes
 * target/home.png. Not a *Test: only -Dtest=StartApp runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash's clock runs at the wall clock's pace (esperar polls every 20 ms): 3 to 6 s, as on a device
		esperar(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			return splash.isFinishing();
		});
		// The intent the splash started, as recorded by its shadow; passing it on gives
		// MainActivity the same extras it would get on a device.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash -> " + intent.getComponent().getShortClassName());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		esperar(() -> ((TextView) main.findViewById(R.id.textViewDestaques)).length() > 0);
		esperar(() -> ((ImageView) main.findViewById(R.id.imageViewDestaque)).getDrawable() != null);

		View home = main.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// a second of display frames: the pagers' scroll to the first highlight runs as they are drawn
		for (int i = 0; i < 20; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			home.draw(canvas);
		}
		System.out.println("Home:");
		imprimir(home);
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			if (dialogo.isShowing()) {
				// the dialog's own window, dimmed over the home and centred, as the device shows it
				View janela = dialogo.getWindow().getDecorView();
				// Alpha 153 of 255 lays a 60% black dim over the home that is already drawn.
				canvas.drawColor(Color.argb(153, 0, 0, 0));
				canvas.save();
				// Centring offset: for example, a 720 px home and a 600 px dialog leave 60 px on
				// the left; save and restore keep the shift from moving later dialogs.
				canvas.translate((home.getWidth() - janela.getWidth()) / 2f, (home.getHeight() - janela.getHeight()) / 2f);
				janela.draw(canvas);
				canvas.restore();
				System.out.println("Diálogo:");
				imprimir(janela);
			}
		}
		// Uses the basedir property when it is set, and the working directory otherwise.
		File png = new File(System.getProperty("basedir", "."), "target/home.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getCanonicalPath());
	}

	/**
	 * Walks the tree depth first, skipping any view that is not shown along with all its children,
	 * and prints each non-empty TextView, buttons included.
	 */
	private static void imprimir(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimir(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
