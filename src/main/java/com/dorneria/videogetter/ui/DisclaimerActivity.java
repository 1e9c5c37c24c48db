/*
 * Inflates the discliamer layout and wires its closeBtn to end the activity.
 */
package com.dorneria.videogetter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorneria.videogetter.R;

/**
 * Shows the disclaimer; the close button finishes it.
 */
public class DisclaimerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discliamer);
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ends only this activity and sets no result, so the caller gets nothing back.
				finish();
			}
		});
	}
}
