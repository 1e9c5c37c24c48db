// Stand-in for the Play store's billing service: it owns nothing for anybody, so every purchase
// stays unpaid, until a test's own call to setPaid says the user paid for an item.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StandInStore extends IInAppBillingService.Stub {
	private final ArrayList<String> paidItems = new ArrayList<String>();

	public void setPaid(String sku) {
		paidItems.add(sku);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(paidItems));
		return owned;
	}
}
