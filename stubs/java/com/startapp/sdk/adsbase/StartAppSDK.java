// Stand-in for the StartApp ad SDK, which is not rebuilt here: ads are a placeholder.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
