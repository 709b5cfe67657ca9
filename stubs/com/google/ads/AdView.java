/*
 * Stand-in for the old AdMob SDK's banner view (the SDK is not served by any registry). It is a
 * plain empty view: it loads no ads and makes no network calls.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    /** Nothing is loaded. */
    public void loadAd(AdRequest request) {
    }
}
