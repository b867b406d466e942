// Stand-in for the Google Mobile Ads SDK's AdListener (stubs/: no ad service here; it serves no ads).
package com.google.android.gms.ads;

/** Told of an interstitial's events; this stand-in reports only its closing. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
