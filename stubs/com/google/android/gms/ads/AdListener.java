package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: AdView tells it of a click.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }
}
