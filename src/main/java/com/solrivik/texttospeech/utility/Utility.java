package com.solrivik.texttospeech.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solrivik.texttospeech.AboutActivity;
import com.solrivik.texttospeech.BuildConfig;

/**
 * Actions shared by the screens: the browser, the about page, the store pages and the banner.
 */
public class Utility {

    private static final String STORE_APP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_PUBLISHER_URL = "https://play.google.com/store/apps/developer?id=Solrivik";

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showAboutPage(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    public static void appShare(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Try this text to speech app: " + STORE_APP_URL + BuildConfig.APPLICATION_ID);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void appRating(Activity activity) {
        openBrowser(activity, STORE_APP_URL + BuildConfig.APPLICATION_ID);
    }

    public static void moreApps(Activity activity) {
        openBrowser(activity, STORE_PUBLISHER_URL);
    }

    /**
     * Adds a banner to the given layout and asks it to load an ad; the caller resumes, pauses and
     * destroys it with the activity.
     */
    public static AdView loadBannerAd(RelativeLayout adsLayout, Activity activity) {
        AdView adView = new AdView(activity);
        adsLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
