/*
 * Tests ActivityHeroGalleryBank and the editor's save against a real folder in Robolectric's
 * external storage. folder() makes the Pictures folder that both screens use, write() puts small
 * JPEGs in it, and pager() reaches the ViewPager inside scroll_gallery_view. MediaFiles is
 * registered as the media provider so that the delete test can see which paths the gallery asks to
 * remove. Each test writes its files before building the gallery.
 */
package com.zenravia.superherophotocameraeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.startapp.sdk.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    File dir;

    @Before
    public void folder() {
        // as on a device, the public Pictures folder lies under the external root that the FileProvider serves
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider caches its path roots per authority in this static map; clearing it makes
        // the provider rebuild them from the storage directory set just above instead of reusing
        // those of an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // editorSavesAJpgThatTheGalleryLists relies on this being the same folder that the editor
        // writes to.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hero Photo Editor");
        dir.mkdirs();
        // Static state: it is set to false here because listsTheFolderJpgsNewestFirst turns it on.
        confMain.ENABLE_STARTAPP_ADS = false;
    }

    File write(String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 4x3 bitmap; only the file's name and extension matter to the listing.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static ActivityHeroGalleryBank gallery() {
        return Robolectric.buildActivity(ActivityHeroGalleryBank.class).setup().get();
    }

    static ViewPager pager(Activity gallery) {
        return (ViewPager) ((ViewGroup) gallery.findViewById(R.id.scroll_gallery_view)).getChildAt(0);
    }

    @Test
    public void listsTheFolderJpgsNewestFirst() throws Exception {
        // Six paths, three expected in the list: 100.jpg, 300.JPG and 200.jpg. 400.png has another
        // extension, 500.jpg is a folder holding 600.jpg, and sub/700.jpg lies in a subfolder, so
        // the listing is expected to be flat, to hold files only, and to match .jpg in any case.
        for (String name : new String[]{"100.jpg", "300.JPG", "200.jpg", "400.png", "500.jpg/600.jpg", "sub/700.jpg"}) {
            write(name);
        }
        confMain.ENABLE_STARTAPP_ADS = true;
        ActivityHeroGalleryBank a = gallery();
        assertEquals(3, pager(a).getAdapter().getCount());
        // A typeface other than the default shows that the title font was set.
        assertNotEquals(Typeface.DEFAULT, ((TextView) a.findViewById(R.id.txt_title)).getTypeface());
        assertTrue(((ViewGroup) a.findViewById(R.id.mainAds)).getChildAt(0) instanceof Banner);

        // a tap opens the newest in a viewer, through the app's FileProvider with a read grant, and no ad while ads are off
        confMain.ENABLE_STARTAPP_ADS = false;
        // Names sorted in descending order put "300.JPG" before "200.jpg" and "100.jpg", so child
        // 0 is 300.JPG.
        pager(a).getChildAt(0).performClick();
        assertNull(ShadowToast.getLatestToast());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getPackageName(), view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/300.JPG"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static void answerDelete(Activity gallery, int button) {
        gallery.findViewById(R.id.deleteItem).performClick();
        // idle() runs anything the dialog's button posted to the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MediaStore's files table as the paths of its rows; it records the path that each delete asks for. */
    public static class MediaFiles extends ContentProvider {
        /**
         * The paths present in the table; each delete removes by its first selection argument.
         */
        final Set<String> rows = new HashSet<>();
        final List<String> asked = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            asked.add(args[0]);
            // Returns 1 only when that exact string was a row, so a canonical path that differs
            // from the recorded absolute one deletes nothing.
            return rows.remove(args[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void deleteAsksAndRemovesFilePageAndMediaStoreRow() throws Exception {
        // the folder is a link, so a file's absolute path differs from its canonical one; the scanner's row has the former
        File real = new File(dir.getParentFile(), "real");
        real.mkdirs();
        dir.delete();
        // dir becomes a link to real, so newest.getAbsolutePath() runs through the link while
        // getCanonicalPath() resolves to real/2.jpg.
        Files.createSymbolicLink(dir.toPath(), real.toPath());
        File newest = write("2.jpg");
        write("1.jpg");
        MediaFiles media = new MediaFiles();
        // Only the absolute path is a row.
        media.rows.add(newest.getAbsolutePath());
        // Registered under the "media" authority, so the gallery's ContentResolver calls reach it.
        ShadowContentResolver.registerProviderInternal("media", media);
        ActivityHeroGalleryBank a = gallery();

        // Cancel leaves both the file and its page in place.
        answerDelete(a, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(newest.exists());
        assertEquals(2, pager(a).getAdapter().getCount());

        // Newest first, so the page shown, 2.jpg, is the one deleted.
        answerDelete(a, AlertDialog.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        assertEquals(1, pager(a).getAdapter().getCount());
        // The gallery is expected to try the canonical path first and, since that removes no row,
        // then the absolute one.
        assertEquals(Arrays.asList(newest.getCanonicalPath(), newest.getAbsolutePath()), media.asked);
        assertTrue(media.rows.isEmpty());

        answerDelete(a, AlertDialog.BUTTON_POSITIVE);
        // Deleting the last image hides the delete button, as an empty folder does from the start.
        assertEquals(View.GONE, a.findViewById(R.id.deleteItem).getVisibility());
    }

    @Test
    public void emptyFolderHidesDeleteAndCloseEndsTheScreen() {
        ActivityHeroGalleryBank a = gallery();
        assertEquals(View.GONE, a.findViewById(R.id.deleteItem).getVisibility());
        a.findViewById(R.id.cancel_btn_sticker).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void editorSavesAJpgThatTheGalleryLists() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Written as PNG under a .jpg name; the editor decodes by content, so the file still
            // opens.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        confTwoAttorney.cropImageUri = Uri.fromFile(picked);
        Robolectric.buildActivity(ActivityHeroInsurance.class).setup().get().findViewById(R.id.save).performClick();
        // Exactly one file shows that the editor wrote into the folder that folder() made.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The saved path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // A freshly built gallery lists the saved file.
        assertEquals(1, pager(gallery()).getAdapter().getCount());
    }
}
