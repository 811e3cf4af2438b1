// Stand-in for the Google Mobile Ads SDK: no reachable registry serves it, and an ad service is not rebuilt.
package com.google.ads.mediation.admob;

/** The AdMob network's adapter: requests key their extras for AdMob under this class. */
public final class AdMobAdapter {
}
