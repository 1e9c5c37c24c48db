/*
 * Click listener that makes the given BrowserActivity load its page again through doLoadPage.
 */
package com.dorneria.videogetter.ui;

import android.view.View;

class FreshBtnListener implements View.OnClickListener {
	private BrowserActivity target;
	
	public FreshBtnListener(BrowserActivity target) {
		this.target = target;
	}

	public void onClick(View v) {
		target.doLoadPage();
	}
}
