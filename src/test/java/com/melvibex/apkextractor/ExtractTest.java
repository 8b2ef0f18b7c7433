/*
 * Tests extracting Alpha's APK. On current SDK levels the activity asks for a document with
 * ACTION_CREATE_DOCUMENT and writes the APK to the returned Uri, here a temp file; the tests feed
 * back results to check a cancel, a success and a failing source. With SDK_INT faked to 18, the
 * APK is copied straight to a folder on external storage.
 */
package com.melvibex.apkextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class ExtractTest extends AppTestBase {
  MainActivity activity;
  File document;

  @Before
  public void setUp() throws Exception {
    install("com.example.alpha", "Alpha", false);
    Utils.Data_Manage.saveData("secondStart", true, app);
    activity = start();
    document = File.createTempFile("document", ".apk");
  }

  // Chooses "extract" in the first row's dialog (Alpha's).
  void extract() {
    shadowOf(popup(activity, 0)).clickOnItem(0);
  }

  Intent extractRequest() {
    extract();
    return shadowOf(activity).getNextStartedActivityForResult().intent;
  }

  /**
   * Delivers the result as if the picker returned the temp file's Uri, then idles the main looper
   * so the copy's toast is posted before the assertions.
   */
  void pick(Intent request, int resultCode) {
    shadowOf(activity).receiveResult(request, resultCode, new Intent().setData(Uri.fromFile(document)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void documentGetsTheApkOnlyWhenPicked() throws Exception {
    Intent request = extractRequest();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
    assertEquals("com.example.alpha.apk", request.getStringExtra(Intent.EXTRA_TITLE));
    pick(request, Activity.RESULT_CANCELED);
    // After a cancel, the document stays empty and no toast is shown.
    assertEquals(0, document.length());
    assertNull(ShadowToast.getLatestToast());

    pick(extractRequest(), Activity.RESULT_OK);
    assertEquals("com.example.alpha", new String(Files.readAllBytes(document.toPath())));
    assertEquals(app.getString(R.string.toast_extracted), ShadowToast.getTextOfLatestToast());

    request = extractRequest();
    // The activity reads its sourceDir field when the result arrives, so pointing it at a missing
    // file after the request makes the copy fail.
    activity.sourceDir = "/missing.apk";
    pick(request, Activity.RESULT_OK);
    assertEquals(app.getString(R.string.toast_failed), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void beforeKitKatTheApkGoesToExternalStorage() throws Exception {
    int sdk = Build.VERSION.SDK_INT;
    // SDK 18 takes the path without a document picker. The real level is restored in finally, so a
    // failure here cannot leak the fake value into other tests.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
    try {
      extract();
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
    File folder = new File(Environment.getExternalStorageDirectory(), "ApkExtractor");
    File apk = new File(folder, "com.example.alpha.apk");
    assertEquals("com.example.alpha", new String(Files.readAllBytes(apk.toPath())));
    // The toast names the folder path that extractWithoutRoot returns.
    assertEquals(app.getString(R.string.toast_extracted_old, folder.getPath()), ShadowToast.getTextOfLatestToast());
  }
}
