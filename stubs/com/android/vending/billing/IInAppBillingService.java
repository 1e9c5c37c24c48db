// Stand-in for the Play store's in-app billing interface (an AIDL interface that ships with the
// store, not with any registry): only the call the app makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
	/**
	 * The items of the given type that this package owns, under INAPP_PURCHASE_ITEM_LIST, and
	 * RESPONSE_CODE 0.
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		/**
		 * The store hands a Stub to the bound app.
		 */
		public static IInAppBillingService asInterface(IBinder service) {
			return (IInAppBillingService) service;
		}
	}
}
