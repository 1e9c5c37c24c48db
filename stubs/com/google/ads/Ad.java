// Stand-in for the AdMob SDK's com.google.ads.Ad, which no registry serves: an ad that a listener
// hears about.
package com.google.ads;

public interface Ad {
}
