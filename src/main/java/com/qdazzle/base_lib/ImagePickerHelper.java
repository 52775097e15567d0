/*
 * Starts the system photo picker or the camera for a result. When the result comes back, it copies
 * the image into a new file in Unity3DHelper's cache folder. Both init and Unity3DHelper.init must
 * run first: the pickers and the content resolver go through the stored activity, and the target
 * folder comes from Unity3DHelper. The activity's onActivityResult is routed to onPickFinishNew,
 * which uses the request code to tell the camera from the library. resizeJpegImage works on any
 * two paths.
 */
package com.qdazzle.base_lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Lets the player pick a photo or take one; the image lands in the sdcard cache folder.
public class ImagePickerHelper {
    private static final String TAG = "ImagePickerHelper";
    public static final int INTENT_TAKE_PICTURE = 1001;
    public static final int INTENT_GET_PHOTO = 1002;
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static boolean openPhotoLibrary() {
        return startPicker(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), INTENT_GET_PHOTO);
    }

    public static boolean openCamera() {
        return startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), INTENT_TAKE_PICTURE);
    }

    /**
     * Returns false instead of throwing when no installed app handles the intent, for example on a
     * device without a camera app.
     */
    private static boolean startPicker(Intent intent, int requestCode) {
        try {
            sActivity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            return false;
        }
    }

    // Copies the picked or taken image into a new file of the sdcard cache folder; answers its name, "" when there is none.
    public static String onPickFinishNew(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker or a missing result intent gives the empty name, which is the same
        // answer as a failed copy.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return "";
        }
        try {
            // createTempFile puts a unique number between the prefix and the suffix, so every pick
            // makes a new file and none is overwritten; only the file's name is returned, not its
            // folder.
            File file = File.createTempFile("image_", ".jpg", new File(Unity3DHelper.getSdcardCachePath()));
            OutputStream out = new FileOutputStream(file);
            try {
                if (requestCode == INTENT_TAKE_PICTURE) {
                    // The camera's result carries the picture as a Bitmap in the data extra, which
                    // is written here as a JPEG at quality 90.
                    Bitmap bitmap = intent.getExtras() == null ? null : (Bitmap) intent.getExtras().get("data");
                    if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        throw new IOException("no picture taken");
                    }
                } else {
                    // Any other request code counts as a library pick, and the chosen content
                    // URI's bytes are copied as they are.
                    InputStream in = sActivity.getContentResolver().openInputStream(intent.getData());
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                }
            } finally {
                out.close();
            }
            return file.getName();
        } catch (Exception e) {
            Log.e(TAG, "onPickFinishNew failed", e);
            return "";
        }
    }

    /**
     * Decodes src, scales it to exactly width by height with filtering (the aspect ratio is not
     * kept) and writes a JPEG at the given quality to dst. Returns false when src cannot be read
     * or decoded, or dst cannot be written.
     */
    public static boolean resizeJpegImage(String src, String dst, int width, int height, int quality) {
        try {
            InputStream in = new FileInputStream(src);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return false;
            }
            OutputStream out = new FileOutputStream(dst);
            try {
                return Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "resizeJpegImage failed", e);
            return false;
        }
    }
}
