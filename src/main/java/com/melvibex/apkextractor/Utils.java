package com.melvibex.apkextractor;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
  /**
   * The app's saved settings, kept in SharedPreferences so that they outlive the activity.
   */
  public static class Data_Manage {
    private static SharedPreferences prefs(Context context) {
      // Every setting shares this one private file, whatever its type.
      return context.getSharedPreferences("Data_Manage", Context.MODE_PRIVATE);
    }

    public static void saveData(String key, String value, Context context) {
      // apply writes to disk later, but a read right after already sees the new value.
      prefs(context).edit().putString(key, value).apply();
    }

    public static void saveData(String key, boolean value, Context context) {
      prefs(context).edit().putBoolean(key, value).apply();
    }

    // "none" for a key never saved.
    public static String readData_String(String key, Context context) {
      return prefs(context).getString(key, "none");
    }

    public static boolean readData_Boolean(String key, Context context) {
      // False for a key never saved.
      return prefs(context).getBoolean(key, false);
    }
  }
}
