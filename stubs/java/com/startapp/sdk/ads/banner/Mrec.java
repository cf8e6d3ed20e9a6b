// Stand-in for the StartApp ad SDK, which is not rebuilt here: a medium rectangle is a placeholder box.
package com.startapp.sdk.ads.banner;

import android.content.Context;

public class Mrec extends Banner {
    public Mrec(Context context) {
        super(context);
        setMinWidth(dp(300));
        setMinHeight(dp(250));
    }
}
