/*
 * Small working replacement for the image picker library (com.myhexaville.smartimagepicker),
 * which no registry here serves: it opens a chooser for an image (a camera option alongside when
 * asked) and hands the picked image's Uri to the listener. It asks for no permissions itself.
 */
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

public class ImagePicker {
    public static final int PICK_IMAGE_REQUEST = 3200;
    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void choosePicture(boolean includeCamera) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent chooser = Intent.createChooser(pick, "Select picture");
        if (includeCamera)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        if (fragment != null)
            fragment.startActivityForResult(chooser, PICK_IMAGE_REQUEST);
        else
            activity.startActivityForResult(chooser, PICK_IMAGE_REQUEST);
    }

    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            listener.onImagePicked(data.getData());
    }

    /** Nothing to do: this picker never asks for permissions, the app asks before choosePicture. */
    public void handlePermission(int requestCode, int[] grantResults) {
    }
}
