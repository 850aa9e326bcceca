/*
 * Opens the app-private SharedPreferences file named after the package and keeps that one handle
 * for the helper's lifetime.
 */
package torvivan.strangermeet.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's SharedPreferences, opened once in AppClass.onCreate.
 */
public class SharedPreferenceHelper {
    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
