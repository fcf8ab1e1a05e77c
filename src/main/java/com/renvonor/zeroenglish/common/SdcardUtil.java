/*
 * Static helpers around external storage; getMorenPath returns the primary external storage
 * directory as a path string.
 */
package com.renvonor.zeroenglish.common;

import android.os.Environment;

import java.io.File;

public class SdcardUtil {

    public static String getMorenPath() {
        return Environment.getExternalStorageDirectory().getPath();//默认路径
    }

    public static boolean isExternalStorageWritable(String path) {
        new File(path).exists();
        return false;
    }
}
