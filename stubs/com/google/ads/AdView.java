/*
 * Stand-in for the old AdMob SDK's banner view (the SDK is not served by any registry). It is a
 * plain empty view: it loads no ads and makes no network calls.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, g size, String publisherId) {
        super(activity);
    }

    /** loadAd(AdRequest): nothing is loaded. */
    public void a(d request) {
    }
}
