/*
 * Keeps one distance value in a private preferences file, stored as text; initPrefs must run
 * first, since both accessors use the static fields it sets.
 */
package com.dalsavex.gpsspeedometerlite.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public static void initPrefs(Context context)
    {
        sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static void setDistance(double km)
    {
        editor.putString("distance", String.valueOf(km));
        editor.commit();
    }

    public static double getDistance()
    {
        // With nothing saved yet, the default "0" parses to 0.0.
        return Double.parseDouble(sharedPreferences.getString("distance", "0"));
    }
}
