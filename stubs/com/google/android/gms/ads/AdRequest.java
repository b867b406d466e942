// Stand-in for the Google Mobile Ads SDK's AdRequest (stubs/: no ad service here; it serves no ads).
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing, since no ad is ever fetched. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
