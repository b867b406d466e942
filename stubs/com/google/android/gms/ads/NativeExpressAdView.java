// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView (stubs/: no ad service here; it serves no ads).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner's place in a layout; it stays empty, since no ad is ever fetched. */
public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the SDK's view fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
