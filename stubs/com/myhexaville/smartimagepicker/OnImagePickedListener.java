/*
 * Small working replacement for the image picker library (com.myhexaville.smartimagepicker),
 * which no registry here serves. Only what the app calls.
 */
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
