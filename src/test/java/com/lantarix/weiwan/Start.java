/*
 * Starts a PortalServer filled from a JSON file, launches the main screen on a fixed 360x640 dp
 * display, draws its window to a PNG and prints every visible text. The server is stopped in a
 * finally block, so a failure partway through still releases it.
 */
package com.lantarix.weiwan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarix.weiwan.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import portal.PortalServer;

/**
 * The start: serves stubs/portal.json from the portal stand-in, launches MainActivity under Robolectric,
 * saves the screen to target/start.png and prints the texts shown. Run with `mvn -q -Pstart test`.
 */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		PortalServer server = PortalServer.start().load(new File("stubs/portal.json"));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Three seconds of looper time let the portal replies land and the screen fill before
			// it is drawn.
			LooperIdling.idleFor(3000);
			View advert = activity.findViewById(R.id.rl_adview);
			// A visible launch advert would cover the screen, so it is closed and the close is
			// given time to settle.
			if (advert.getVisibility() == View.VISIBLE) {
				System.out.println("launch advert shown; closing it");
				activity.findViewById(R.id.bt_close).performClick();
				LooperIdling.idleFor(1000);
			}
			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, which the fixed qualifiers
			// determine. Native graphics mode makes draw() paint real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved to target/start.png; texts shown:");
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// isShown() also checks ancestors, so a hidden subtree is skipped as a whole. Only
		// non-empty TextViews are printed, in tree order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
