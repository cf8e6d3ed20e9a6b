/*
 * Serves as the app's home screen. On creation it starts one Volley fetch of remote settings that
 * fills static confMain fields and default SharedPreferences with ad switches and resource data,
 * or, when the server's code is not "sukses", shows a panel promoting another app. Buttons open
 * other activities, each followed by an interstitial when StartApp ads are on. Picking an image
 * goes through startActivityForResult with request code 462; onActivityResult stores the returned
 * Uri in confTwoAttorney.cropImageUri and opens ActivityHeroInsurance. Storage and camera
 * permissions are requested one at a time through a chain that onRequestPermissionsResult resumes.
 */
package com.zenravia.superherophotocameraeditor;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHeroDashboardHealth extends Activity {
    public static final int PERMISSION_REQUEST_CODE = 200;
    public static final int RequestPermissionCode = 123;

    /**
     * Created in onCreate and shared by the settings fetch and the feedback submit. It is stopped
     * in onDestroy.
     */
    RequestQueue queue;

    TextView face1;
    ImageView imageLauncher;
    CardView btn_gallery, btn_privacy, btn_rateme, btn_savedimage;
    RelativeLayout warning;
    TextView warning_title, warning_text;
    ImageView warning_image;
    Button warning_button;

    Uri mCropImageUri;

    String[] appPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        // On API 19 and below, ProviderInstaller updates the security provider through Google Play
        // services, so HTTPS calls made by Volley can use newer TLS. Any failure is ignored and
        // the platform provider stays in use.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {

            }
        }
        // The queue has to exist before loadJsonObj and before any feedback submit, because both
        // add requests to it.
        queue = Volley.newRequestQueue(this);

        // The fetch is asynchronous and its callback runs later on the main thread. Until it
        // arrives, the confMain ad flags keep their earlier values, so taps made before then
        // follow those values.
        loadJsonObj();

        btn_gallery = findViewById(R.id.gallery_btn);
        btn_privacy = findViewById(R.id.privacy_btn);
        btn_rateme = findViewById(R.id.rateme_btn);
        btn_savedimage = findViewById(R.id.btn_savedimage);

        warning = findViewById(R.id.warning);
        warning_title = findViewById (R.id.warning_title);
        warning_text = findViewById (R.id.warning_text);
        warning_image = findViewById (R.id.warning_image);
        warning_button = findViewById (R.id.warning_button);

        // Each check asks for its own permission when it is missing and then returns false, so the
        // chain stops at the first missing permission. A grant reported to
        // onRequestPermissionsResult runs the chain again.
        if (isReadStoragePermissionGranted()) {
            if (isWriteStoragePermissionGranted()) {
                if(isCameraPermissionGranted()){

                }
            }
        }
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectImageClick(view);
            }
        });

        // The privacy, rate-me and saved-image buttons follow one order: start the target activity
        // first, then possibly show an interstitial over it.
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHeroDashboardHealth.this, ActivityHeroPrivacyPolicy.class);
                startActivity(i);
                showInterstitialStartApp();
            }
        });

        btn_rateme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHeroDashboardHealth.this, ActivityHeroCameraInsurance.class);
                startActivity(i);
                showInterstitialStartApp();
            }
        });

        btn_savedimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHeroDashboardHealth.this, ActivityHeroGalleryBank.class);
                startActivity(i);
                showInterstitialStartApp();
            }
        });

        // The library's threshold and session settings decide when the dialog appears and when it
        // offers its feedback form. Only the form submission is handled here.
        new RatingDialog.Builder(this)
                .threshold(4)
                .session(2)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // The body holds the app's package name and the user's text. A
                        // JSONException is only logged, so the request can still go out with a
                        // partial body.
                        JSONObject postparams = new JSONObject();
                        try {
                            postparams.put("package_name", getApplication().getPackageName());
                            postparams.put("feedback", feedback);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Sends a PUT to api/feedback under confMain.SERVER. On success a toast
                        // shows the server's "status" field, and a missing field is only logged.
                        // Any network or HTTP error shows a generic toast.
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, confMain.SERVER + "api/feedback", postparams,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            Toast.makeText(ActivityHeroDashboardHealth.this, "Thank you for your feedback! "+response.getString("status"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }

                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Toast.makeText(ActivityHeroDashboardHealth.this, "Sorry! Please check your network", Toast.LENGTH_SHORT).show();
                            }
                        });

                        queue.add(jsObjRequest);
                    }
                })
                .build()
                .show();
    }

    /**
     * Adds a StartApp Mrec centered at the bottom of the mainAds layout. It is called from
     * loadJsonObj right after StartAppSDK.init, and each call adds another view.
     */
    void showBannerStartApp (){
        if(confMain.ENABLE_STARTAPP_ADS) {
            RelativeLayout mainLayout = findViewById(R.id.mainAds);
            Mrec mrec = new Mrec(this);
            RelativeLayout.LayoutParams mrectParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mrectParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mrectParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainLayout.addView(mrec, mrectParams);
        }
    }

    void showInterstitialStartApp(){
        if(confMain.ENABLE_STARTAPP_ADS) {
            StartAppAd.showAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so requests still pending are not processed after the
        // activity is gone.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Passes the back press to StartApp first when its ads are enabled, then finishes as
        // usual.
        if(confMain.ENABLE_STARTAPP_ADS) {
            StartAppAd.onBackPressed(this);
        }
        super.onBackPressed();
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without asking.
     * Otherwise a missing permission is requested with code 3 and false is returned, and the
     * answer arrives later in onRequestPermissionsResult.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Sends a GET to confMain.API_SERVER followed by the package name. A "sukses" code fills
     * confMain and the preferences. Any other code shows the promotion overlay built from the
     * "ads" array.
     */
    private void loadJsonObj() {
          String json_url = confMain.API_SERVER +getApplication().getPackageName();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest (Request.Method.GET, json_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("JSON", response.toString());

                    // A missing key anywhere below throws JSONException, which is only logged.
                    // Fields assigned before the throw keep their new values.
                    if(response.getString("code").equals("sukses")){

                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                        // ads_show_count has to be a decimal integer string, because parseInt is
                        // applied to it.
                        confMain.ADS_SHOW_COUNT = Integer.parseInt(response.getString("ads_show_count"));
                        confMain.ADS_LEVEL = response.getString("ads_level");

                        // Only the exact text "on" enables ads. The flag goes both to preferences
                        // and to confMain so other screens can read it.
                        boolean isEnableStartapps = response.getString("startapp_enable").equals("on");
                        mPrefs.edit().putBoolean("enableStartappAds", isEnableStartapps).apply();
                        confMain.ENABLE_STARTAPP_ADS=isEnableStartapps;

                        // Initialises the SDK with the app's startapp_id, turns off its splash,
                        // adds the Mrec and shows an interstitial straight away.
                        if(confMain.ENABLE_STARTAPP_ADS) {
                            // Show Banner Startapss
                            StartAppSDK.init(ActivityHeroDashboardHealth.this, getResources().getString(R.string.startapp_id), true);
                            StartAppAd.disableSplash();
                            showBannerStartApp();
							StartAppAd.showAd(ActivityHeroDashboardHealth.this);
                        }

                        // The admob flag is stored in preferences and confMain the same way. The
                        // applovin_enable key is read too, so it must be present, or a
                        // JSONException ends the handler here.
                        boolean isEnableAdmob = response.getString("admob_enable").equals("on");
                        boolean isEnableAppLovin = response.getString("applovin_enable").equals("on");
                        mPrefs.edit().putBoolean("enableAdmobAds", isEnableAdmob).apply();
                        confMain.ENABLE_ADMOB_ADS=isEnableAdmob;

                        // resources.url, resources.items and the ads array are kept in static
                        // confMain fields for other screens.
                        confMain.jsonUrl = response.getJSONObject("resources").getString ("url");
                        confMain.jsonResource = response.getJSONObject("resources").getJSONObject ("items");
                        confMain.jsonAds = response.getJSONArray("ads");

                        // When API_SERVER has no "https", every "https" in the resource URL
                        // becomes "http". For example, a URL starting "https:" ends up starting
                        // "http:".
                        if(!confMain.API_SERVER.contains("https")){
                            confMain.jsonUrl = confMain.jsonUrl.replace("https", "http");
                        }

                    } else {
                        RelativeLayout copyrightApp = findViewById(R.id.copyrightApp);
                        TextView crText = findViewById(R.id.crText);
                        TextView crAppText = findViewById(R.id.crAppText);
                        ImageView crImage = findViewById(R.id.crImage);
                        Button crDownload = findViewById(R.id.crDownload);

                        // The empty click listener makes the overlay clickable, so it takes taps
                        // that would otherwise reach the buttons under it.
                        copyrightApp.setVisibility(View.VISIBLE);

                        copyrightApp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {}
                        });

                        String package_name = "";

                        JSONArray jsonArray = response.getJSONArray("ads");

                        // Every entry overwrites the same image, text and package name, so the
                        // last entry is the one shown and linked. An empty array leaves the image
                        // and text unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String image = jsonObject.getString("image");
                            String app_name = jsonObject.getString("app_name");
                            package_name = jsonObject.getString("package_name");

                            Picasso.with(ActivityHeroDashboardHealth.this).load(image).into(crImage);
                            crAppText.setText(app_name);
                        }

                        // The anonymous listener below needs an effectively final copy of
                        // package_name.
                        String finalPackage_name = package_name;
                        crDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tries the store app's market scheme first. When no activity
                                // handles it, ActivityNotFoundException falls back to the web
                                // store page.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + finalPackage_name)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + finalPackage_name)));
                                }
                            }
                        });

                    }


                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged, so confMain keeps its previous values and no overlay
                // appears.
                error.printStackTrace();
            }
        });

        queue.add(jsObjRequest);

    }

    /**
     * Works like isReadStoragePermissionGranted, but for write storage with request code 2.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Works like isReadStoragePermissionGranted, but for the camera with request code 4.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Codes 2, 3 and 4 match the single-permission requests. After a grant, rechecking the chain
     * requests the next missing permission, so the user sees one dialog at a time. A denied or
     * cancelled request (empty results) asks nothing more.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = false;
        switch (requestCode) {
            case 2:
                result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            case 3:
                result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            case 4:
                result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // Any other request code leaves result false, so the chain is not rechecked.
        if (result && isReadStoragePermissionGranted()) {
            if (isWriteStoragePermissionGranted()) {
                if (isCameraPermissionGranted()) {

                }
            }
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // 462 is the code used in onSelectImageClick. The picked Uri goes into the static
        // confTwoAttorney.cropImageUri before ActivityHeroInsurance starts, followed by an
        // interstitial when ads are on.
        if (requestCode == 462 && resultCode == RESULT_OK) {
            final Uri imageUri = data.getData();
            confTwoAttorney.cropImageUri = imageUri;
            startActivity(new Intent(getApplicationContext(), ActivityHeroInsurance.class));
            showInterstitialStartApp();
            Log.e("ResultCrop", imageUri.toString());
        }
    }

    public void onSelectImageClick (View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, 462);
        } else {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, 462);
        }

        if(confMain.ENABLE_ADMOB_ADS) {
            if (confMain.ADS_LEVEL.equals("HARD")) {

            } else if (confMain.ADS_LEVEL.equals("MEDIUM")) {

            }
        }
    }
}
