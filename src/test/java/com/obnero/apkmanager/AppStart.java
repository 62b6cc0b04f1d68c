/*
 * Host.launch builds and settles the main screen, and openTab fills in the content of the saved
 * tab. The decor view is then drawn into a bitmap of its laid-out size and written out as a PNG.
 */
package com.obnero.apkmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app from its launcher intent in Robolectric, the way Android does, lets
 * the start's background work finish and saves the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = (MainActivity) Host.launch();
		// Opening the saved tab puts its screen into the tab content, which Robolectric's TabHost
		// would otherwise leave empty.
		Host.openTab(main, AppShareApplication.currentTab);
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File out = new File("target/main-screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Main screen saved to " + out.getAbsolutePath());
	}
}
