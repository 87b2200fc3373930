// Stand-in for Google Mobile Ads' AdView, which no registry here serves: a plain empty view that
// takes the calls the app makes and shows no ad (a layout with no children, so it takes no room).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
