package com.apps.ondemand.common.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import apps.tradesman.worker.R;

import java.io.File;

/**
 * Base screen for screens that take a photo. showPhotoDialog offers the camera (request code 110)
 * or the gallery (request code 120); subclasses handle both codes in onActivityResult.
 */
public abstract class ImagePickerActivity extends BaseActivity {

    /**
     * For the camera this is set before the capture starts, because that result carries no uri.
     * For the gallery the subclass sets it from the result intent.
     */
    protected Uri photoUri;

    public void showPhotoDialog() {
        String[] options = {getString(R.string.str_take_photo), getString(R.string.str_choose_from_gallery)};
        new AlertDialog.Builder(this)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == 0)
                            takePhoto();
                        else
                            pickPhoto();
                    }
                })
                .show();
    }

    private void takePhoto() {
        // The camera writes into a new file in the app's pictures folder, shared through the
        // FileProvider declared in the manifest.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(this, "apps.tradesman.worker.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 110);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 120);
    }
}
