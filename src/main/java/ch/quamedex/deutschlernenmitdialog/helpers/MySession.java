/*
 * Reads the purchase flag from the private session preferences file and answers false when the key
 * has never been written. Nothing in this class writes the flag.
 */
package ch.quamedex.deutschlernenmitdialog.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells whether the user has bought the app. Only a completed purchase may set the flag.
 */
public class MySession {

    private static final String PREFERENCES = "session";
    private static final String PURCHASED = "purchased";

    private final SharedPreferences preferences;

    public MySession(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isUserPurchased() {
        return preferences.getBoolean(PURCHASED, false);
    }
}
