/*
 * Shows the .jpg files from a folder named after the app in a swipeable, zoomable gallery, ordered
 * by reverse path order. On API 30 and later the folder sits in the public Pictures directory; on
 * earlier versions it sits at the external storage root. Tapping an image opens it in an external
 * viewer through a FileProvider Uri. The delete button removes the shown file, its MediaStore row,
 * its gallery page and its list entry together, keeping list positions aligned with pages.
 * StartApp banner and interstitial calls are gated by confMain.ENABLE_STARTAPP_ADS.
 */
package com.zenravia.superherophotocameraeditor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GalleryBuilder;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;
import com.veinhorn.scrollgalleryview.loader.picasso.dsl.DSL;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityHeroGalleryBank extends AppCompatActivity {

    /**
     * Each add returns a builder, so gb is reassigned for every image before build().
     */
    private GalleryBuilder gb;
    private ScrollGalleryView galleryView;
    private ImageButton btnCancel;
    private ImageView deleteItem;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The click handler, the delete handler and the page loop share this list. Entry i has to
        // stay the path of gallery page i.
        final ArrayList<String> arrayGallery;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayGallery = walkdir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + this.getResources().getString(R.string.app_name)));
        } else {
            arrayGallery = walkdir(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getResources().getString(R.string.app_name)));
        }

        // galleryView first holds the view found in the layout. gb.build() later replaces it, and
        // the delete handler reads the current page from it.
        gb = ScrollGalleryView.from(galleryView = findViewById(R.id.scroll_gallery_view))
                .settings(
                        GallerySettings.from(getSupportFragmentManager())
                                .thumbnailSize(100)
                                .enableZoom(true)
                                .build()
                )
                .onImageClickListener(new ScrollGalleryView.OnImageClickListener() {
                    @Override
                    public void onClick(int position) {
                        // position indexes arrayGallery. The package name serves as the
                        // FileProvider authority, so a provider with that authority has to be
                        // declared, or getUriForFile throws IllegalArgumentException. The
                        // read-grant flag lets the viewer open the content Uri.
                        File file = new File(arrayGallery.get(position));
                        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplication().getPackageName(), file);
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setDataAndType(imageUri, "image/*");
                        i.putExtra(Intent.EXTRA_STREAM, imageUri);
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
						 showInterstitialStartApp();
                    }
                })
                .onPageChangeListener (new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected (int position) {}

                    @Override
                    public void onPageScrollStateChanged (int state) {}
                });
        // Sorting has to happen before the images are added so page order matches list order. Full
        // paths are compared in reverse, so ".../b.jpg" comes before ".../a.jpg".
        Collections.sort(arrayGallery, Collections.reverseOrder());
        for (String str : arrayGallery) {
            // Each absolute path becomes a file Uri that the Picasso loader can open.
            gb = gb.add(DSL.image("file:///" + str));
            Log.d("LOG_TAG", str);
        }
        galleryView = gb.build();

        btnCancel = findViewById(R.id.cancel_btn_sticker);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle = findViewById(R.id.txt_title);
        txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SplashFont.otf"));
        deleteItem = findViewById(R.id.deleteItem);
        // With no images, the delete button is hidden and never gets a listener. It is hidden again
        // once the last image is deleted.
        if (arrayGallery.size() == 0) {
            deleteItem.setVisibility(View.GONE);
        } else {
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHeroGalleryBank.this);

                    builder.setMessage("Are you sure want to delete this image?")
                            .setCancelable(false)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // The page is removed only when the file exists and delete()
                                    // succeeds; otherwise nothing changes and the dialog just
                                    // closes. The page and the list entry are then removed at the
                                    // same index to keep them aligned.
                                    int currentPage = galleryView.getCurrentItem();
                                    final File file = new File(arrayGallery.get(currentPage));
                                    boolean deleted = false;
                                    if (file.exists()) {
                                        deleted = file.delete();
                                        if (deleted) {
                                            deleteFileFromMediaStore(getApplicationContext().getContentResolver(), file);
                                            galleryView.removeMedia (currentPage);
                                            arrayGallery.remove (currentPage);
                                            if (arrayGallery.isEmpty()) {
                                                deleteItem.setVisibility(View.GONE);
                                            }
											showInterstitialStartApp();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton ("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick (final DialogInterface dialog, final int id) {
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }

         // Runs on every creation. Inside, it does nothing unless StartApp ads are enabled.
         showBannerStartApp();
    }
    
	/**
	 * Adds a StartApp Banner centered horizontally in mainAds, and each call adds another one.
	 */
	void showBannerStartApp (){
		if(confMain.ENABLE_STARTAPP_ADS) {
			RelativeLayout mainLayout = findViewById(R.id.mainAds);
			Banner banner = new Banner(this);
			RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParameters.addRule (RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(banner, bannerParameters);
		}
	}

	void showInterstitialStartApp(){
		if(confMain.ENABLE_STARTAPP_ADS) {
			StartAppAd.showAd(this);
		}
	}

    /**
     * Deletes MediaStore Files rows whose DATA column equals the canonical path. If no row was
     * deleted and the absolute path differs, as with a symlinked storage path, it tries again with
     * the absolute path. When getCanonicalPath fails, both paths are the same, so the retry is
     * skipped.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }

    /**
     * Keeps only entries whose names end in ".jpg", ignoring case, so "IMG.JPG" matches. It
     * returns their absolute paths, and directory entries are never added. When listFiles returns
     * null, as for a missing folder, the list comes back empty.
     */
    public ArrayList<String> walkdir(File dir) {
        final File[] list = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith(".jpg");
            }
        });
        ArrayList<String> myList = new ArrayList<String>();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    walkdir(f);
                } else {
                    myList.add(f.getAbsolutePath());
                }
                Log.d("LOG_GALLERY", f.getAbsolutePath());
            }
        }
        return myList;
    }

}
