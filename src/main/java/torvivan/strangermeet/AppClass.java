/*
 * Keeps the application context and one SharedPreferenceHelper in static fields, set once in
 * onCreate, so other code can reach them without a Context.
 */
package torvivan.strangermeet;

import android.app.Application;
import android.content.Context;

import torvivan.strangermeet.util.SharedPreferenceHelper;

public class AppClass extends Application {
    public static Context mContext;
    public static SharedPreferenceHelper mSharedPreference;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used rather than an activity, so the stored reference is not
        // tied to one screen.
        mContext = getApplicationContext();
        mSharedPreference = new SharedPreferenceHelper(mContext);
    }
}
