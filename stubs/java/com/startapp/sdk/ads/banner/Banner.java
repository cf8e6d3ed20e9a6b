// Stand-in for the StartApp ad SDK, which is not rebuilt here: a banner is a placeholder box.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    public Banner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFC107);
        setTextColor(0xFF000000);
        setMinWidth(dp(320));
        setMinHeight(dp(50));
    }

    int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
