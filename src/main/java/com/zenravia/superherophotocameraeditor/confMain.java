package com.zenravia.superherophotocameraeditor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's settings. SERVER and API_SERVER point at the app's backend; the rest is set from the settings that
 * ActivityHeroDashboardHealth fetches on start.
 */
public class confMain {
    public static String SERVER = "http://localhost:8642/";
    public static String API_SERVER = SERVER + "api/settings/";

    public static boolean ENABLE_STARTAPP_ADS = false;
    public static boolean ENABLE_ADMOB_ADS = false;
    public static int ADS_SHOW_COUNT;
    public static String ADS_LEVEL = "";

    public static String jsonUrl;
    public static JSONObject jsonResource;
    public static JSONArray jsonAds;
}
