// Stand-in for the StartApp ad SDK, which is not rebuilt here: an interstitial is a placeholder toast.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.widget.Toast;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void showAd(Context context) {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }

    /** Shows an interstitial on the way out, as the SDK does on back. */
    public static void onBackPressed(Context context) {
        showAd(context);
    }
}
