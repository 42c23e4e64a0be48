// Stand-in for the ad service's banner view: a plain View that a layout can inflate. loadAd keeps
// the request and asks no ad network, so the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the request and fetches nothing, where the real AdView loads and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Only this class has getAdRequest; it lets tests see what loadAd received.
     */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
