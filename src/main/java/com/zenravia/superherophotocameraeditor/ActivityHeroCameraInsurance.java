package com.zenravia.superherophotocameraeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The camera screen. The camera app writes its photo through the app's FileProvider, and the photo is handed over
 * to ActivityHeroInsurance as a picked image is. The screen finishes either way.
 */
public class ActivityHeroCameraInsurance extends Activity {

    Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoUri = FileProvider.getUriForFile(this, getPackageName(), new File(getCacheDir(), "camera.jpg"));
        if (savedInstanceState == null) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(i, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Sorry! No camera app found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            confTwoAttorney.cropImageUri = photoUri;
            startActivity(new Intent(this, ActivityHeroInsurance.class));
        }
        finish();
    }
}
