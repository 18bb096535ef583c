// Stand-in for Google Mobile Ads' banner view (play-services-ads is not served, and ad services are
// not rebuilt). There is no ad server here: a request is logged and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "banner requested");
    }
}
