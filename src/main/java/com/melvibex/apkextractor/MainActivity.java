/*
 * Lists installed applications in a RecyclerView backed by ApkListAdapter and lets the user save a
 * copy of an app's APK, launch it, uninstall it, open its settings page or open its store listing;
 * a banner ad is also shown. App_Loader rebuilds the adapter's list on a worker thread, then
 * filters it, refreshes the view and updates the total count on the UI thread; it runs on every
 * onResume and whenever the user/system switch flips. On KitKat and later, doExtract stores the
 * APK path in sourceDir and then opens a document picker, and the saveLauncher callback reads
 * sourceDir to copy the bytes. The "typeApp" preference is read by onCreate and more_popup and
 * written by the switch listener.
 */
package com.melvibex.apkextractor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {
  // 애드몹
  private AdView adView;
  /**
   * Starts the Mobile Ads SDK with an empty completion callback and applies a request
   * configuration built with no options; onCreate calls this before it creates the AdView.
   */
  private void initializeMobileAds() {
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) { }
    });

    RequestConfiguration configuration = new RequestConfiguration.Builder().build();
    MobileAds.setRequestConfiguration(configuration);
  }
  /**
   * adView must already exist and have its ad unit id; onCreate ensures both inside a try block
   * that ignores any exception.
   */
  private void loadBannerAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    AdSize adSize = getAdSize();
    adView.setAdSize(adSize);
    adView.loadAd(adRequest);
  }

  /**
   * Adaptive banner widths are in dp, so the pixel width is divided by density and truncated: 1080
   * px at density 2.75 gives 392.7, which the cast turns into 392.
   */
  private AdSize getAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  /**
   * Holds the APK path between doExtract and the picker result; only the most recent request's
   * path is kept.
   */
  public String sourceDir = "";

  /**
   * Registered in a field initializer so it exists before the activity starts, as the Activity
   * Result API requires; a cancelled picker returns a code other than RESULT_OK and nothing
   * happens.
   */
  ActivityResultLauncher<Intent> saveLauncher = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
              if (result.getResultCode() == RESULT_OK) {
                try {
                  Intent intent = result.getData();
                  if (intent != null) {
                    File sourceFile = new File(sourceDir);
                    // Opens the document the user created in "w" mode; any exception from here on
                    // reaches the outer catch, which shows the failure toast.
                    ParcelFileDescriptor pFD = getContentResolver().openFileDescriptor(intent.getData(), "w");
                    try {
                      FileOutputStream fOut = new FileOutputStream(pFD.getFileDescriptor());
                      FileChannel src = new FileInputStream(sourceFile).getChannel();
                      FileChannel dest = fOut.getChannel();
                      try {
                        // Copies src.size() bytes into the destination starting at position 0; the
                        // finally block closes both channels even when the copy throws, and the
                        // outer finally closes the descriptor.
                        dest.transferFrom(src, 0, src.size());
                      } finally {
                        src.close();
                        dest.close();
                      }
                      // Shown only after the copy and both channel closes finish without throwing.
                      Toast.makeText(getApplicationContext(), getString(R.string.toast_extracted), Toast.LENGTH_SHORT).show();
                    } finally {
                      pFD.close();
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  Toast.makeText(getApplicationContext(), getString(R.string.toast_failed), Toast.LENGTH_SHORT).show();
                }
              }
            }
          });
  TextView totalView;
  /**
   * Cleared by App_Loader's UI-thread step once a load finishes.
   */
  boolean loading;
  boolean extracting;

  /**
   * Returns true only when WRITE_EXTERNAL_STORAGE is granted; any other state gives false.
   */
  public boolean checkPermission() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Picks the save path by API level; from API 19 the picker suggests the package name plus
   * ".apk", for example com.example.app.apk.
   */
  public void doExtract(ApplicationInfo app_info) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      final Intent extractorIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
      extractorIntent.addCategory(Intent.CATEGORY_OPENABLE);
      extractorIntent.setType("application/octet-stream");
      final String filename = app_info.packageName + ".apk";
      extractorIntent.putExtra(Intent.EXTRA_TITLE, filename);
      // Must be set before launch because the result callback reads this field, not the intent.
      sourceDir = app_info.sourceDir;
      saveLauncher.launch(extractorIntent);
    } else {
      // The pre-KitKat path copies through Extractor and shows the returned directory in a long
      // toast; any exception gives the failure toast instead.
      Extractor extractor = new Extractor();
      try {
        String destDir = extractor.extractWithoutRoot(app_info);
        Toast.makeText(this, String.format(getString(R.string.toast_extracted_old), destDir),
                Toast.LENGTH_LONG).show();
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(this, getString(R.string.toast_failed), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Created in onCreate; every method that touches it depends on onCreate having run first.
   */
  private ApkListAdapter adapter;

  /**
   * Called from the loader's worker thread, once for each installed application.
   */
  public void addItem(ApplicationInfo item) {
    adapter.addItem(item);
  }

  /**
   * Keeps a spinner dialog open while a worker thread collects and sorts the apps; the dialog is
   * dismissed only on the UI thread after the list has been refreshed.
   */
  public void App_Loader() {

    final ProgressDialog dlg = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
    dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dlg.setTitle(getString(R.string.dlg_loading_title));
    dlg.setMessage(getString(R.string.dlg_loading_body));
    dlg.show();

    new Thread(new Runnable() {
      @Override
      public void run() {
        adapter.InitList(false);
        // GET_META_DATA asks PackageManager to include each app's metadata bundle.
        for (ApplicationInfo app_info: getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)){
          addItem(app_info);
        }
        PackageManager pm = getPackageManager();
        if (pm != null) {
          try {
            // Sorts the adapter's original list in place by display label; if sorting throws, the
            // exception is ignored and the list keeps the order in which it was filled.
            Collections.sort(adapter.getList_original(), new ApplicationInfo.DisplayNameComparator(pm));
          } catch (Exception e) { }
        }
        // Adapter notifications and view changes must run on the UI thread, so the list is handed
        // back here after loading.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.filterListByPattern();
            adapter.notifyDataSetChanged();
            // With 42 entries the text reads "Total : 42" followed by the search_msg_01 suffix.
            totalView.setText("Total : " + adapter.getCurrentListSize() + getString(R.string.search_msg_01));
            dlg.dismiss();
            loading = false;
          }
        });
      }
    }).start();
  }

  public void hideProgressBar() {
  }

  public int selected_idx = 0;

  /**
   * Builds the row's action menu, where each index has a fixed meaning: 0 extract, 1 launch, 2
   * uninstall, 3 details, 4 store page. In system-app mode only four items exist, so index 4 is
   * never offered.
   */
  public void more_popup(View v, final ApplicationInfo app_info) {
    String inst_app = "";
    CharSequence[] items;

    if (Utils.Data_Manage.readData_String("typeApp", getApplicationContext()).equals("systemApp")) {
      items = new CharSequence[]{getString(R.string.pop_msg2), getString(R.string.pop_msg0),
              getString(R.string.pop_msg4) + " " + getString(R.string.pop_msg4_etc), getString(R.string.pop_msg1)};
    } else if (v.findViewById(R.id.app_type_num).getTag().toString().equals("2")) {
      items = new CharSequence[]{getString(R.string.pop_msg2), getString(R.string.pop_msg0),
              getString(R.string.pop_msg4), getString(R.string.pop_msg1), getString(R.string.pop_msg1_1)};
    } else {
      inst_app = "\n" + getString(R.string.warn_01);
      items = new CharSequence[]{getString(R.string.pop_msg2) + inst_app, getString(R.string.pop_msg0),
              getString(R.string.pop_msg4), getString(R.string.pop_msg1), getString(R.string.pop_msg1_1)};
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT);
    // Name and package come from the row's text views, not from app_info; the "" prefix turns each
    // CharSequence into a String.
    String app_name = "" + ((TextView) v.findViewById(R.id.txtAppName)).getText();
    String package_name = "" + ((TextView) v.findViewById(R.id.txtPackageName)).getText();

    try {
      builder.setTitle(app_name);
    } catch (Exception e) {
      builder.setTitle("");
    }
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        if (item == 0) {
          doExtract(app_info);
          extracting = false;
        } else if (item == 1) {
          // 실행
          try {
            // getLaunchIntentForPackage gives null for a package with no launcher activity; the
            // resulting exception is swallowed, so that choice does nothing.
            Intent it = getPackageManager().getLaunchIntentForPackage(package_name);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
          } catch (Exception e) {
          }
        } else if (item == 2) {
          // 삭제
          Uri packageURI = Uri.parse("package:" + package_name);
          // Asks the system to uninstall the package through the package: URI.
          Intent i = new Intent(Intent.ACTION_DELETE, packageURI).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_SINGLE_TOP
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(i);
        } else if (item == 3) {
          // 상세정보
          Utils.Data_Manage.saveData("refresh", true, getApplicationContext());
          Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          i.addCategory(Intent.CATEGORY_DEFAULT);
          i.setData(Uri.parse("package:" + package_name));
          startActivity(i);
        } else if (item == 4) {
          // 구글 플레이
          Intent intent;
          try {
            // 설치 마켓 어플에 어플 상세가 있는지 확인.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            // 없으면  브라우저를 통해 구글 플레이에 어플 상세 소개 보여 줌.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
            startActivity(intent);
          }
        }
        // Closes the menu after any choice, including one that did nothing.
        dialog.dismiss();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  @Override
  public void onBackPressed() {
    // Exits only when two presses come within 2000 ms: presses at 10000 and 11500 give 1500 and
    // finish; a press at 13000 after 10000 gives 3000, so the time is stored and the toast shown.
    // The initial 0 makes the first press always show the toast, and a negative interval is also
    // rejected.
    long tempTime = System.currentTimeMillis();
    long intervalTime = tempTime - lastBackPressTime;

    if (0 <= intervalTime && 2000 >= intervalTime) {
      super.onBackPressed();
    } else {
      lastBackPressTime = tempTime;
      Toast.makeText(getApplicationContext(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();

    }
  }

  private long lastBackPressTime = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    /// toolbar menu
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    final RecyclerView listView = findViewById(android.R.id.list);
    totalView = findViewById(R.id.total);
    View info_btn = toolbar.findViewById(R.id.info_app);

    info_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showIntro();
      }
    });
    // The adapter must exist before the switch listener and onResume call App_Loader.
    adapter = new ApkListAdapter(MainActivity.this);

    listView.setLayoutManager(new LinearLayoutManager(this));

    listView.setAdapter(adapter);

    final SwitchCompat chk_userapp = findViewById(R.id.chk_App_type); /// 유저/시스템앱
    // "systemApp" checks the switch; "none" or any other value leaves it unchecked with the
    // user-app label.
    if (!Utils.Data_Manage.readData_String("typeApp", getApplicationContext()).equals("none")) {
      if (Utils.Data_Manage.readData_String("typeApp", getApplicationContext()).equals("systemApp")) {
        chk_userapp.setChecked(true);
        chk_userapp.setText(getString(R.string.selec_typeApp1) + "  ");
      } else {
        chk_userapp.setChecked(false);
        chk_userapp.setText(getString(R.string.selec_typeApp2) + "  ");
      }
    } else {
      chk_userapp.setChecked(false);
      chk_userapp.setText(getString(R.string.selec_typeApp2) + "  ");
    }
    /*
     *  1. 선택 동작 현재는 true  / false 상태로 사용자앱, 시스템앱만 선택 가능
     *  2. false 및 기본 두가지 선택상태 사용자앱 또는 시스템앱
     *
     * */
    chk_userapp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle saves the new mode, resets the list and reloads; the count shows
        // search_msg_00 until App_Loader replaces it.
        totalView.setText(getString(R.string.search_msg_00));

        if (isChecked) {
          chk_userapp.setText(getString(R.string.selec_typeApp1) + "  ");
          Utils.Data_Manage.saveData("typeApp", "systemApp", getApplicationContext());
          adapter.InitList(true);
          App_Loader();
        } else {
          chk_userapp.setText(getString(R.string.selec_typeApp2) + "  ");
          Utils.Data_Manage.saveData("typeApp", "userApp", getApplicationContext());
          adapter.InitList(true);
          App_Loader();
        }


      }
    });

    // The SDK is initialised before the AdView is built and loaded.
    initializeMobileAds();

    try {
      adView = new AdView(this);
      adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      LinearLayout adContainerView = findViewById(R.id.adView);
      adContainerView.addView(adView);
      loadBannerAd();
    } catch (Exception e) {
    }
    /// 두번째 시작 체크 이후 튜토리얼
    if (!Utils.Data_Manage.readData_Boolean("secondStart", getApplicationContext())) {
      // showIntro writes secondStart as true, so once it has run this check no longer triggers it.
      showIntro();
    }
  }

  /**
   * Saves the secondStart flag and opens IntroActivity from a new thread; the toolbar info button
   * calls it as well.
   */
  public void showIntro() {
    new Thread(new Runnable() {
      public void run() {
        Utils.Data_Manage.saveData("secondStart", true, getApplicationContext());
        Intent it = new Intent(MainActivity.this, IntroActivity.class);
        startActivity(it);
      }
    }).start();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    SearchManager searchManager =
            (SearchManager) getSystemService(Context.SEARCH_SERVICE);

    // The search action's view is wired to this activity's searchable configuration.
    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    searchView.setSearchableInfo(
            searchManager.getSearchableInfo(getComponentName()));
    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          searchView.getQuery().length();
        }
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens as the text changes.
        return false;
      }


      @Override
      public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke and refreshes the count from the adapter's current size.
        adapter.setSearchPattern(newText);
        totalView.setText("Total : " + adapter.getCurrentListSize() + getString(R.string.search_msg_01));
        return true;
      }

    });
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    // Reloads on every return to the foreground, such as after an uninstall or the settings
    // screen, and also right after onCreate on first start.
    App_Loader();
    super.onResume();

  }

  @Override
  protected void onStart() {
    super.onStart();

  }
}
