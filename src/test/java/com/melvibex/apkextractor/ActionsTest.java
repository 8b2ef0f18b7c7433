/*
 * Tests the actions in an app row's dialog and the back button, with Alpha and Beta installed and
 * "secondStart" set before the activity starts. Rows are sorted by label, so this app sits between
 * Alpha and Beta. Each test taps a dialog item and checks the intent the activity started, or the
 * toast and finishing state.
 */
package com.melvibex.apkextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActionsTest extends AppTestBase {
  MainActivity activity;
  final ResolveInfo alphaMain = new ResolveInfo();

  @Before
  public void setUp() throws Exception {
    install("com.example.alpha", "Alpha", false);
    install("com.example.beta", "Beta", false);
    alphaMain.activityInfo = new ActivityInfo();
    alphaMain.activityInfo.packageName = "com.example.alpha";
    alphaMain.activityInfo.name = "com.example.alpha.Main";
    // Only Alpha has a launcher entry, so launching Beta is expected to start nothing.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.alpha"), alphaMain);
    // With this set, the intro is not started, so it cannot be the next started activity that
    // choose reads.
    Utils.Data_Manage.saveData("secondStart", true, app);
    activity = start();
  }

  // Chooses that item in the dialog of that row (0 Alpha, 1 this app, 2 Beta); returns what started.
  Intent choose(int row, int item) {
    shadowOf(popup(activity, row)).clickOnItem(item);
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void launchStartsTheAppOnlyWhenItHasALauncher() {
    assertEquals("com.example.alpha.Main", choose(0, 1).getComponent().getClassName());
    assertNull(choose(2, 1));
  }

  @Test
  public void uninstallAsksToDeleteThePackage() {
    Intent intent = choose(0, 2);
    assertEquals(Intent.ACTION_DELETE, intent.getAction());
    assertEquals("package:com.example.alpha", intent.getDataString());
  }

  @Test
  public void detailsSavesRefreshAndOpensTheSettings() {
    Intent intent = choose(0, 3);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    assertEquals("package:com.example.alpha", intent.getDataString());
    assertTrue(Utils.Data_Manage.readData_Boolean("refresh", app));
  }

  @Test
  public void storePageFallsBackToTheWebWithoutAStore() {
    // With no activity check, the store link starts as is. After checkActivities(true), only
    // intents with a registered resolve entry can start, and only the web URL has one, so the test
    // expects the web fallback.
    assertEquals("market://details?id=com.example.alpha", choose(0, 4).getDataString());
    String web = "http://play.google.com/store/apps/details?id=com.example.alpha";
    shadowOf(app).checkActivities(true);
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_VIEW, Uri.parse(web)), alphaMain);
    assertEquals(web, choose(0, 4).getDataString());
  }

  @Test
  public void backTwiceWithinTwoSecondsExits() {
    // The first press only shows the exit toast; the second press, made right after, finishes the
    // activity.
    activity.onBackPressed();
    assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
