package com.melvibex.apkextractor;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Extractor {
  /**
   * Copies the app's APK into a folder on external storage as "<packageName>.apk" and returns that
   * folder's path. Used before KitKat, where there is no document picker.
   */
  public String extractWithoutRoot(ApplicationInfo app_info) throws Exception {
    File destDir = new File(Environment.getExternalStorageDirectory(), "ApkExtractor");
    // mkdirs also returns false when the folder already exists, hence the exists check first.
    if (!destDir.exists() && !destDir.mkdirs()) {
      throw new Exception("Cannot create " + destDir);
    }
    FileChannel src = new FileInputStream(app_info.sourceDir).getChannel();
    // An APK of the same name already in the folder is overwritten.
    FileChannel dest = new FileOutputStream(new File(destDir, app_info.packageName + ".apk")).getChannel();
    try {
      dest.transferFrom(src, 0, src.size());
    } finally {
      src.close();
      dest.close();
    }
    return destDir.getPath();
  }
}
