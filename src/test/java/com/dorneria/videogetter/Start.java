/*
 * Makes a single Robolectric run with native graphics. It drives AppHost.start and then reads the
 * resulting MainActivity's views as printed output, asserting nothing.
 */
package com.dorneria.videogetter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorneria.videogetter.ui.GuiUtil;
import com.dorneria.videogetter.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, prints the tab labels and the URL the browser loaded, and
 * writes a screenshot of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = new AppHost().start();
		GridView tabBar = (GridView) main.findViewById(R.id.gridView1);
		// Lists only the children the GridView has laid out, so a tab that has no view yet would
		// not be printed.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			System.out.println("tab " + i + ": " + ((TextView) tabBar.getChildAt(i).findViewById(R.id.text_item)).getText());
		}
		// Depends on GuiUtil.browserActivity having been set once the home tab opened at start; if
		// it is null, this line throws.
		System.out.println("browser loaded: " + GuiUtil.browserActivity.getWebView().getUrl());

		View window = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the class-level NATIVE graphics mode is
		// what makes the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a missing target folder makes this
		// throw.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
