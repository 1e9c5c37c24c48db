/*
 * Ad listener that acts only when an ad sends the user out of the app, adding a point through
 * Settings.increasePoint; the other callbacks do nothing.
 */
package com.dorneria.videogetter.ui;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class MyAdListener implements AdListener {
	private static final String TAG = "MyAdListener";
	
	private long lastLeaveAppTime = 0; 
	
	public void onDismissScreen(Ad arg0) {		
	}

	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	public void onLeaveApplication(Ad arg0) {
		long currentTime = System.currentTimeMillis();
		// Each leave resets the clock, even one that earns nothing: leaves at 0 s, 20 s and 45 s
		// earn a point only at 0 s, since 45 − 20 = 25 s. The first leave earns one, because
		// lastLeaveAppTime starts at 0.
		if (currentTime - lastLeaveAppTime >= 30000){
			Settings.increasePoint();
		}
		lastLeaveAppTime = currentTime;
	}

	public void onPresentScreen(Ad arg0) {
	}

	public void onReceiveAd(Ad arg0) {
	}
}
