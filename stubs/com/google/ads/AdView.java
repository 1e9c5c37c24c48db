// Stand-in for the AdMob SDK's com.google.ads.AdView: a plain banner that fetches nothing. Loading
// tells the listener that an ad came; a click on it tells the listener that the app is being left.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener adListener;

	public AdView(Context context, String adUnitId) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setMinHeight(50);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adListener.onLeaveApplication(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		adListener.onReceiveAd(this);
	}
}
