/*
 * Decodes the image once in onCreate into the bitmap field, then wires the Save button, whose
 * saveImage compresses that same bitmap to JPEG at quality 95 and passes the new file's path to
 * the media scanner. If the Uri can't be opened or its bytes aren't a decodable image, a toast is
 * shown and the screen finishes before the button is wired, so saveImage never runs with a null
 * bitmap.
 */
package com.zenravia.superherophotocameraeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The editor. It shows the image handed over in confTwoAttorney.cropImageUri, and Save writes it as a new .jpg into
 * the folder that ActivityHeroGalleryBank reads.
 */
public class ActivityHeroInsurance extends Activity {

    /**
     * Set in onCreate and then only read by saveImage; it stays null when opening or decoding
     * fails.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // try-with-resources closes the stream; openInputStream throws an IOException when the Uri
        // can't be opened, which leaves bitmap null.
        try (InputStream in = getContentResolver().openInputStream(confTwoAttorney.cropImageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // decodeStream returns null for bytes it can't decode, so this one check covers both a
        // failed open and a failed decode.
        if (bitmap == null) {
            Toast.makeText(this, "Sorry! The image can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    /**
     * Names the file by the time, so the gallery, which lists names in descending order, shows the newest first.
     */
    void saveImage() {
        File dir;
        // From Android 11 (R) on, the folder goes under the public Pictures folder; before that,
        // straight under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        }
        // mkdirs returns false when the folder already exists, so its result isn't used; a folder
        // that can't be made shows up as the IOException below.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The stream is closed by try-with-resources before the scan below starts, so the scanner
        // sees the complete file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry! The image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // There is no callback, so the scan runs on its own and the toast below doesn't wait for
        // it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }
}
