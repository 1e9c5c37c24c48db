/*
 * Starts the app and checks its first screen: the five tab labels in order, with the count badge
 * on Download; the Browser tab selected and showing the help page; an ad in the ad area; and an
 * existing storage directory.
 */
package com.dorneria.videogetter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.dorneria.videogetter.AppHost;
import com.dorneria.videogetter.R;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherShowsFiveTabsTheBrowserOnTheHelpPageAndTheAd() throws Exception {
		// Tab labels are read from the grid's laid-out children.
		MainActivity main = new AppHost().start();

		GridView tabBar = (GridView) main.findViewById(R.id.gridView1);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			labels.add(((TextView) tabBar.getChildAt(i).findViewById(R.id.text_item)).getText().toString());
		}
		assertEquals(Arrays.asList("Browser", "Download", "Videos", "Help", "Menu"), labels);
		assertTrue(tabBar.getChildAt(1).findViewById(R.id.image_item) instanceof CountImageView);
		assertEquals(0, main.highLightPosition);
		assertEquals("file:///android_asset/help.html", GuiUtil.browserActivity.getWebView().getUrl());
		assertTrue(((android.view.ViewGroup) main.findViewById(R.id.admobView)).getChildAt(0) instanceof AdView);
		assertTrue(MainActivity.STORAGE_DIRECTORY.isDirectory());
	}
}
