/*
 * Sets the static policy layout as its whole content; there is no other state and no further
 * logic.
 */
package com.zenravia.superherophotocameraeditor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's privacy policy.
 */
public class ActivityHeroPrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
