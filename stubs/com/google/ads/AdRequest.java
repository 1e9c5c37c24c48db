// Stand-in for the AdMob SDK's com.google.ads.AdRequest: a request for one ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
