/*
 * Shows installed apps in a RecyclerView through two lists: list_original holds every app passed
 * to addItem that matches the saved "typeApp" setting, and list holds the part of it that matches
 * search_pattern, which is what the rows show. Only filterListByPattern copies from list_original
 * into list, so apps added with addItem appear only after it runs. setSearchPattern stores a
 * pattern, re-filters and redraws. Each row shows the label and package name, tags one view with
 * "1" for a system app or "2" otherwise, and passes taps to the activity's more_popup.
 */
package com.melvibex.apkextractor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ApkListAdapter extends RecyclerView.Adapter<ApkListAdapter.ViewHolder> {
  private final MainActivity mActivity;
  private final PackageManager packageManager;
  // Loaded by App_Loader's worker thread; the RecyclerView shows only list.
  private final ArrayList<ApplicationInfo> list_original = new ArrayList<ApplicationInfo>();
  private final ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
  private String search_pattern = "";

  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView txtAppName;
    final TextView txtPackageName;
    final View app_type_num;

    ViewHolder(View v) {
      super(v);
      txtAppName = v.findViewById(R.id.txtAppName);
      txtPackageName = v.findViewById(R.id.txtPackageName);
      app_type_num = v.findViewById(R.id.app_type_num);
    }
  }

  public ApkListAdapter(MainActivity activity) {
    mActivity = activity;
    packageManager = activity.getPackageManager();
  }

  /**
   * A set FLAG_SYSTEM bit is the only test used for a system app, both when filtering and when
   * tagging rows.
   */
  private static boolean isSystemApp(ApplicationInfo app_info) {
    return (app_info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
  }

  // Keeps the app only if it is of the saved type: "systemApp", or "userApp" and "none" for the others.
  public void addItem(ApplicationInfo app_info) {
    // The setting is read again on every call. For example, a system app while typeApp is still
    // "none" gives systemMode false and isSystemApp true, so the app is skipped.
    boolean systemMode = Utils.Data_Manage.readData_String("typeApp", mActivity.getApplicationContext())
            .equals("systemApp");
    if (isSystemApp(app_info) == systemMode) {
      list_original.add(app_info);
    }
  }

  // Only the main thread may pass true: the shown list belongs to the RecyclerView.
  public void InitList(boolean clearShown) {
    // The shown list is left as it is when clearShown is false, so the rows keep drawing while
    // list_original is rebuilt.
    list_original.clear();
    if (clearShown) {
      list.clear();
      notifyDataSetChanged();
    }
  }

  public ArrayList<ApplicationInfo> getList_original() {
    return list_original;
  }

  public void filterListByPattern() {
    // Matching ignores case and looks for a substring. "ALP" becomes "alp" and matches the label
    // "Alpha", and an empty pattern keeps every app because contains("") is true.
    String pattern = search_pattern.toLowerCase();
    // No notify is sent here; setSearchPattern sends one, and any other caller must notify the
    // view itself.
    list.clear();
    for (ApplicationInfo app_info : list_original) {
      if (app_info.loadLabel(packageManager).toString().toLowerCase().contains(pattern)
              || app_info.packageName.toLowerCase().contains(pattern)) {
        list.add(app_info);
      }
    }
  }

  public void setSearchPattern(String pattern) {
    search_pattern = pattern;
    filterListByPattern();
    notifyDataSetChanged();
  }

  public int getCurrentListSize() {
    return list.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apk_item, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // The position indexes the filtered list, not list_original.
    final ApplicationInfo app_info = list.get(position);
    holder.txtAppName.setText(app_info.loadLabel(packageManager));
    holder.txtPackageName.setText(app_info.packageName);
    holder.app_type_num.setTag(isSystemApp(app_info) ? "1" : "2");
    // The listener is set again on every bind, so a recycled holder opens the dialog for the app
    // it now shows.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mActivity.more_popup(v, app_info);
      }
    });
  }

  @Override
  public int getItemCount() {
    return list.size();
  }
}
