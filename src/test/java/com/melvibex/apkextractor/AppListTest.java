/*
 * Tests the app list with two user apps and one system app installed: sort order, the type switch,
 * search and the row dialog. rows() lays out the RecyclerView and joins the shown labels with the
 * total text, so each check compares a single string.
 */
package com.melvibex.apkextractor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppListTest extends AppTestBase {
  MainActivity activity;

  @Before
  public void setUp() throws Exception {
    install("com.example.zeta", "Zeta", false);
    install("com.example.alpha", "Alpha", false);
    // Clock is the only system app, so it alone is listed once the switch selects system apps.
    install("com.example.clock", "Clock", true);
    Utils.Data_Manage.saveData("secondStart", true, app);
    activity = start();
  }

  String rows() {
    RecyclerView list = list(activity);
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < list.getChildCount(); i++) {
      labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
    }
    return labels + " " + ((TextView) activity.findViewById(R.id.total)).getText();
  }

  @Test
  public void listsUserAppsSortedByLabel() {
    // "APK Extractor" is this app itself. Its place between Alpha and Zeta shows the sort ignores
    // case: "alpha" comes before "apk" because 'l' is before 'p', while a case-sensitive sort
    // would put "APK" first.
    assertEquals("[Alpha, APK Extractor, Zeta] Total : 3 apps", rows());
  }

  @Test
  public void switchShowsSystemAppsThenUserAppsAgain() throws Exception {
    SwitchCompat type = activity.findViewById(R.id.chk_App_type);
    type.setChecked(true);
    // The switch reloads the list on a worker thread, so the test waits for the loading dialog to
    // close before reading rows.
    waitForList();
    assertEquals("systemApp", Utils.Data_Manage.readData_String("typeApp", app));
    assertEquals("[Clock] Total : 1 apps", rows());
    type.setChecked(false);
    waitForList();
    assertEquals("[Alpha, APK Extractor, Zeta] Total : 3 apps", rows());
  }

  @Test
  public void searchNarrowsTheListAndTotal() {
    SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
            .findItem(R.id.action_search).getActionView();
    // The upper-case "ALP" matches "Alpha" after lowercasing, and "example.z" matches only Zeta's
    // package name, not any label.
    search.setQuery("ALP", false);
    assertEquals("[Alpha] Total : 1 apps", rows());
    search.setQuery("example.z", false);
    assertEquals("[Zeta] Total : 1 apps", rows());
    search.setQuery("nothing", false);
    assertEquals("[] Total : 0 apps", rows());
    search.setQuery("", false);
    assertEquals("[Alpha, APK Extractor, Zeta] Total : 3 apps", rows());
  }

  @Test
  public void rowOpensItsAppDialog() throws Exception {
    AlertDialog dialog = popup(activity, 0);
    assertEquals("Alpha", shadowOf(dialog).getTitle());
    // The user app's dialog has five items and the system app's has one fewer.
    assertEquals(5, shadowOf(dialog).getItems().length);
    ((SwitchCompat) activity.findViewById(R.id.chk_App_type)).setChecked(true);
    waitForList();
    dialog = popup(activity, 0);
    assertEquals("Clock", shadowOf(dialog).getTitle());
    assertEquals(4, shadowOf(dialog).getItems().length);
  }
}
