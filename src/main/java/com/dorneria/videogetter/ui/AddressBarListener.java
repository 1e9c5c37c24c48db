/*
 * Forwards each editor action from the address bar to BrowserActivity.doLoadPageByEnter, whose
 * return value tells the TextView whether the action was consumed.
 */
package com.dorneria.videogetter.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class AddressBarListener implements TextView.OnEditorActionListener {
	private BrowserActivity target;
	public AddressBarListener(BrowserActivity target){
		this.target = target;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return target.doLoadPageByEnter(v, actionId, event);
	}

}
