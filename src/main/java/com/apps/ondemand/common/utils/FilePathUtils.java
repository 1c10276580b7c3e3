package com.apps.ondemand.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FilePathUtils {

    private FilePathUtils() {
    }

    /**
     * A file Uri gives its path. A content Uri (camera or gallery) has no usable path, so its
     * data is copied to a file in the cache directory and that path is returned. Returns null
     * when the content cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
