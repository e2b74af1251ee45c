package com.sz.ndspadf.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key-value store shared by every screen. save/read String, int and float persist in
 * SharedPreferences; boolean flags saved with saveBooleanTempData live only as long as the process.
 */
public class DataManager {
    private static DataManager instance;

    private final SharedPreferences preferences;
    private final Map<String, Boolean> tempData = new ConcurrentHashMap<>();

    private DataManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ndsp_data", Context.MODE_PRIVATE);
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    public void saveStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String readStringData(String key) {
        return preferences.getString(key, "");
    }

    public void saveIntData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int readIntData(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveFloatData(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float readFloatData(String key) {
        return preferences.getFloat(key, 0);
    }

    public void saveBooleanTempData(String key, boolean value) {
        tempData.put(key, value);
    }

    public boolean readBooleanData(String key) {
        return readBooleanData(key, false);
    }

    public boolean readBooleanData(String key, boolean defValue) {
        Boolean value = tempData.get(key);
        return value == null ? defValue : value;
    }
}
