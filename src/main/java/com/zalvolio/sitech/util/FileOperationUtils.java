package com.zalvolio.sitech.util;

import android.content.Context;

import java.io.File;

import app.util.FileUtils;

/**
 * Prepares the app's cache folder before the main screen saves files into it.
 */
public class FileOperationUtils {

    public static void init(Context context) {
        new File(FileUtils.getCacheDirPath(context)).mkdirs();
    }
}
