package com.zenravia.superherophotocameraeditor;

import android.net.Uri;

/**
 * Hands the picked or photographed image over to ActivityHeroInsurance.
 */
public class confTwoAttorney {
    public static Uri cropImageUri;
}
