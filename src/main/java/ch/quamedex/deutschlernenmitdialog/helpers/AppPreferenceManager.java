/*
 * Reads and writes three values in one private preferences file. When nothing is stored, the
 * defaults are German and light mode. Writes use apply, so the new value can be read at once while
 * the disk write finishes in the background.
 */
package ch.quamedex.deutschlernenmitdialog.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen language, the dark mode state and the title of the mode menu entry.
 */
public class AppPreferenceManager {

    private static final String PREFERENCES = "app_preferences";
    private static final String LANGUAGE = "language";
    private static final String DARK_MODE = "dark_mode";
    private static final String MODE_TITLE = "mode_title";

    private final SharedPreferences preferences;

    public AppPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        // Returns the stored text as it is, without checking it against known languages.
        return preferences.getString(LANGUAGE, "de");
    }

    public void setLanguage(String language) {
        preferences.edit().putString(LANGUAGE, language).apply();
    }

    public boolean getDarkModeState() {
        return preferences.getBoolean(DARK_MODE, false);
    }

    public void setDarkModeState(boolean state) {
        preferences.edit().putBoolean(DARK_MODE, state).apply();
    }

    public void setModeTitle(String title) {
        preferences.edit().putString(MODE_TITLE, title).apply();
    }
}
