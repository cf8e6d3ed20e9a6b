/*
 * Drives ActivityHeroDashboardHealth under Robolectric. reset() puts the shared static settings
 * back before each test, and serve() can point confMain at a local HttpServer that records every
 * request. Each test then checks what the screen started, asked for, showed or sent. Answers from
 * the server are waited for with await(), which idles the main looper until a condition holds.
 * open() builds each screen from the exact Intent that the dashboard started.
 */
package com.zenravia.superherophotocameraeditor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.startapp.sdk.ads.banner.Mrec;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The app id: the settings path, the FileProvider authority and the feedback's package_name
     * are all expected to equal it.
     */
    static final String PACKAGE = "com.zenravia.superherophotocameraeditor";
    /**
     * Order matters: permissionsAreAskedOneAtATime expects the dashboard to ask for these one per
     * request, in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Written by the server's handler thread and read by the test thread, hence a copy-on-write
     * list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer server;

    @Before
    public void reset() {
        // Nothing listens on port 1, so any request that a test doesn't redirect fails;
        // unreachableServerGivesTheNetworkToast relies on that.
        confMain.SERVER = confMain.API_SERVER = "http://localhost:1/";
        confMain.ENABLE_STARTAPP_ADS = confMain.ENABLE_ADMOB_ADS = false;
        // await() takes a non-null jsonAds as the sign that the settings were handled, so it must
        // be cleared before each test.
        confMain.jsonAds = null;
        // Granted up front so that start() asks for nothing; the permission tests deny them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @After
    public void stop() {
        // stop(0) closes at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /** A server that answers every request with body and records it as "METHOD path body". */
    String serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, which the returned base address then carries.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", x -> {
            // A GET has an empty body, so its record ends in a space, e.g. "GET
            // /api/settings/<package> ", as settingsFromTheServerAreApplied expects.
            requests.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), UTF_8));
            // The length given is the count of chars, which equals the UTF-8 byte count only while
            // the bodies stay ASCII, as all bodies here are.
            x.sendResponseHeaders(200, body.length());
            x.getResponseBody().write(body.getBytes(UTF_8));
            x.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    static void await(BooleanSupplier done) {
        // The ten-second cap makes a condition that never comes true return here instead of
        // hanging, so the assertion that follows fails.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each step runs callbacks posted to the main thread and moves the clock on by 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static ActivityHeroDashboardHealth start() {
        // setup() runs create, start, postCreate, resume and visible, so the layout is attached
        // and its views can be clicked.
        return Robolectric.buildActivity(ActivityHeroDashboardHealth.class).setup().get();
    }

    ActivityHeroDashboardHealth startWithSettings(String startapp) throws Exception {
        // The server answers every path with this JSON; the "api/settings/" suffix makes the
        // recorded path match the one the app builds on API_SERVER.
        confMain.API_SERVER = serve("{\"code\":\"sukses\",\"ads_show_count\":\"5\",\"ads_level\":\"HARD\",\"startapp_enable\":\"" + startapp
                + "\",\"admob_enable\":\"on\",\"applovin_enable\":\"off\",\"resources\":{\"url\":\"https://res.example/x\",\"items\":{\"a\":1}},\"ads\":[]}") + "api/settings/";
        ActivityHeroDashboardHealth a = start();
        // The settings count as handled once jsonAds is set.
        await(() -> confMain.jsonAds != null);
        return a;
    }

    /** Taps a card and opens the screen it started, as the system would. */
    static <T extends Activity> T open(Activity from, int card, Class<T> screen) {
        from.findViewById(card).performClick();
        // getNextStartedActivity removes the Intent it returns, so each started screen is read
        // once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started Intent gives the new screen the same data and extras that the
        // system would deliver.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void settingsFromTheServerAreApplied() throws Exception {
        ActivityHeroDashboardHealth a = startWithSettings("on");
        assertEquals("GET /api/settings/" + PACKAGE + " ", requests.get(0));
        assertEquals(5, confMain.ADS_SHOW_COUNT);
        assertEquals("HARD", confMain.ADS_LEVEL);
        assertTrue(confMain.ENABLE_STARTAPP_ADS && confMain.ENABLE_ADMOB_ADS);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertTrue(prefs.getBoolean("enableStartappAds", false) && prefs.getBoolean("enableAdmobAds", false));
        // The server sent an https address; the dashboard is expected to store it with http.
        assertEquals("http://res.example/x", confMain.jsonUrl);
        // jsonResource is expected to hold the "items" object, not the whole "resources" object.
        assertEquals(1, confMain.jsonResource.getInt("a"));
        // With startapp_enable "on", a StartApp Mrec is expected as the first child of mainAds.
        assertTrue(((ViewGroup) a.findViewById(R.id.mainAds)).getChildAt(0) instanceof Mrec);
    }

    @Test
    public void startAppOffAddsNoMrec() throws Exception {
        ActivityHeroDashboardHealth a = startWithSettings("off");
        // The default of true means this passes only if "off" was stored as false, not merely left
        // unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("enableStartappAds", true));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.mainAds)).getChildCount());
    }

    @Test
    public void anotherCodeShowsTheCopyrightOverlay() throws Exception {
        // Any code other than "sukses" is expected to bring up the overlay; of the two offered
        // apps, the test expects the second to be shown.
        confMain.API_SERVER = serve("{\"code\":\"gone\",\"ads\":[{\"image\":\"http://localhost:1/1.png\",\"app_name\":\"First\",\"package_name\":\"a.first\"},"
                + "{\"image\":\"http://localhost:1/2.png\",\"app_name\":\"Second\",\"package_name\":\"b.second\"}]}");
        ActivityHeroDashboardHealth a = start();
        View overlay = a.findViewById(R.id.copyrightApp);
        await(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Second", ((TextView) a.findViewById(R.id.crAppText)).getText().toString());

        // a tap on the gallery card lands on the overlay
        int[] xy = new int[2];
        a.findViewById(R.id.gallery_btn).getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        // A real touch goes through the window's dispatch, so whatever lies on top of the card,
        // here the overlay, gets it first; performClick would skip that.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[0] + 5, xy[1] + 5, 0));
        }
        // Runs any click the touch posted before checking that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.crDownload).performClick();
        // While activity checking is off, every started Intent counts, so the first tap yields the
        // market: Uri.
        assertEquals(Uri.parse("market://details?id=b.second"), shadowOf(a).getNextStartedActivity().getData());
        // With checking on, an Intent that nothing resolves throws ActivityNotFoundException; only
        // the web address gets a handler, so the app is expected to fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=b.second"));
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        a.findViewById(R.id.crDownload).performClick();
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void permissionsAreAskedOneAtATime() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        ActivityHeroDashboardHealth a = start();
        // Request codes expected in PERMISSIONS order: 3 for read, 2 for write and 4 for camera.
        int[] codes = {3, 2, 4};
        for (int i = 0; i < PERMISSIONS.length; i++) {
            ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            // requestPermissions goes out as an activity start carrying this extra, and
            // Robolectric records it like any startActivityForResult.
            String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertArrayEquals(new String[]{PERMISSIONS[i]}, names);
            assertEquals(codes[i], asked.requestCode);
            // Only one request may be outstanding; the next must wait for this answer.
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            // the answer, delivered as the system's permission screen does
            shadowOf(a.getApplication()).grantPermissions(PERMISSIONS[i]);
            // Delivering the result to the permission Intent reaches onRequestPermissionsResult,
            // which is expected to ask for the next permission.
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // After the third grant there is nothing left to ask for.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledOrDeniedAnswerIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        ActivityHeroDashboardHealth a = start();
        // a request that the system cancels delivers empty arrays
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Calling the callback directly with a denial for request code 3 checks that a denial ends
        // the chain as a cancel does.
        a.onRequestPermissionsResult(3, new String[]{PERMISSIONS[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void pickedImageOpensTheEditor() {
        ActivityHeroDashboardHealth a = start();
        a.findViewById(R.id.gallery_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(462, pick.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The picked Uri is handed over through the static field rather than as an extra of the
        // editor's Intent.
        assertEquals(image, confTwoAttorney.cropImageUri);
        assertEquals(ActivityHeroInsurance.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoReachesTheEditor() {
        // The card with id rateme_btn is expected to start the camera screen.
        ActivityHeroCameraInsurance camera = open(start(), R.id.rateme_btn, ActivityHeroCameraInsurance.class);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's FileProvider, whose authority is the package
        // name.
        assertEquals(PACKAGE, photo.getAuthority());
        // With EXTRA_OUTPUT set, the result carries no data, so the camera screen has to use the
        // photoUri it kept.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(photo, confTwoAttorney.cropImageUri);
        assertEquals(ActivityHeroInsurance.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // The camera screen finishes whether or not a photo was taken; here one was.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void privacyAndSavedImagesCardsOpenTheirScreens() {
        ActivityHeroDashboardHealth a = start();
        // The policy text is expected in the first TextView of the layout's root.
        ViewGroup policy = (ViewGroup) ((ViewGroup) open(a, R.id.privacy_btn, ActivityHeroPrivacyPolicy.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.privacy_policy), ((TextView) policy.getChildAt(0)).getText().toString());
        // isShown needs the view and every ancestor to be visible and attached, so this checks
        // that the gallery layout is really up.
        assertTrue(open(a, R.id.btn_savedimage, ActivityHeroGalleryBank.class).findViewById(R.id.scroll_gallery_view).isShown());
    }

    void submitFeedback(String text) {
        // Preset in the rating library's preferences so that its dialog opens on this start;
        // commit() writes before start() reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", 0).edit().putInt("session_count", 2).commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText(text);
        dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        // Any toast will do, success or network error, since either one ends the submission.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void feedbackIsPutToTheServer() throws Exception {
        confMain.SERVER = serve("{\"status\":\"stored\"}");
        submitFeedback("More filters");
        // The limit of 3 keeps the JSON body whole even though it contains spaces.
        String[] put = requests.get(0).split(" ", 3);
        assertEquals("PUT /api/feedback", put[0] + " " + put[1]);
        JSONObject body = new JSONObject(put[2]);
        assertEquals(PACKAGE, body.getString("package_name"));
        assertEquals("More filters", body.getString("feedback"));
        // The toast is expected to join a fixed thank-you with the server's status field.
        assertEquals("Thank you for your feedback! stored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerGivesTheNetworkToast() {
        submitFeedback("More filters");
        // SERVER still points at port 1 from reset(), so the PUT fails.
        assertEquals("Sorry! Please check your network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsFollowCardTapsAndBackOnlyWhileEnabled() {
        ActivityHeroDashboardHealth a = start();
        // With ads off, neither a card tap nor a back press shows anything.
        a.findViewById(R.id.privacy_btn).performClick();
        a.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        confMain.ENABLE_STARTAPP_ADS = true;
        a.findViewById(R.id.privacy_btn).performClick();
        // The ad is counted as a toast reading "Ad": one for the tap, then one more for the back
        // press.
        assertEquals(1, ShadowToast.shownToastCount());
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }
}
