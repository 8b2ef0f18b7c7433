/*
 * Shared Robolectric setup for the tests. install() registers a fake package with the shadow
 * package manager. start() builds MainActivity and waits for its list load. The other helpers lay
 * out the list, tap a row, and poll for activities started off the main thread.
 */
package com.melvibex.apkextractor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  final Application app = RuntimeEnvironment.getApplication();

  // The app's APK is a file that holds its package name.
  ApplicationInfo install(String packageName, String label, boolean system) throws IOException {
    // The fake APK's content is its package name, so the extract tests can check the copied bytes
    // against it.
    File apk = File.createTempFile(packageName, ".apk");
    Files.write(apk.toPath(), packageName.getBytes());
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.nonLocalizedLabel = label;
    info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    info.applicationInfo.sourceDir = apk.getPath();
    shadowOf(app.getPackageManager()).installPackage(info);
    return info.applicationInfo;
  }

  // App_Loader fills the list on its own thread, then dismisses its dialog on the main thread.
  static void waitForList() throws InterruptedException {
    // Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so the
    // posted dismiss can run. It stops as soon as the latest dialog is no longer showing.
    for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static MainActivity start() throws InterruptedException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    waitForList();
    return activity;
  }

  // showIntro starts its activity from a thread of its own.
  static Intent nextStarted(Activity activity) throws InterruptedException {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // Polls up to 100 times at 10 ms, about 1 s, and returns null if nothing started; tests use
    // that null to check the intro was not shown.
    for (int i = 0; i < 100 && intent == null; i++) {
      Thread.sleep(10);
      intent = shadowOf(activity).getNextStartedActivity();
    }
    return intent;
  }

  static RecyclerView list(MainActivity activity) {
    RecyclerView list = activity.findViewById(android.R.id.list);
    // An explicit measure and layout pass into a 1000 by 2000 box binds the rows, so getChildAt
    // and findViewHolderForAdapterPosition can return them.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
    return list;
  }

  // Taps the row at that position and returns the app's dialog.
  static AlertDialog popup(MainActivity activity, int position) {
    list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
    return ShadowAlertDialog.getLatestAlertDialog();
  }
}
