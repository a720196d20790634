package com.qualevex.fgelv.lib;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * Returns a file for fileName in the app's external pictures folder, or null when external
     * storage is not mounted. The file itself is not created.
     */
    public static File getPhotoFileUri(Context context, String fileName) {
        File file = null;
        // Get safe storage directory depending on external storage (SD Card) availability
        if (isExternalStorageAvailable()) {
            File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FileUtil");

            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            }

            // Create the file target for the media based on filename
            file = new File(mediaStorageDir.getPath() + File.separator + fileName);
        }
        return file;
    }

    // Returns true if external storage for photos is available
    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only media gives false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

}
