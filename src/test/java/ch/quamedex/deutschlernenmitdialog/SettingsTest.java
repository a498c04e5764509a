/*
 * Checks that stored settings take effect when a screen starts: the toolbar language, the night
 * mode, and whether the ad banner shows. Each case writes the preference first and only then opens
 * a fresh activity.
 */
package ch.quamedex.deutschlernenmitdialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import ch.quamedex.deutschlernenmitdialog.helpers.AppPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

    /**
     * Opens a new list screen on each call, so the title reflects the language stored at that
     * moment.
     */
    private String listTitle() throws Exception {
        return ((Toolbar) openList("einfach").findViewById(R.id.app_bar)).getTitle().toString();
    }

    @Test
    public void storedLanguageIsAppliedAndUnknownFallsBackToGerman() throws Exception {
        AppPreferenceManager preferences = new AppPreferenceManager(context);
        preferences.setLanguage("en");
        assertEquals("Easy", listTitle());

        // An unknown language gives the German title, and opening the screen has also set the
        // stored value back to de.
        preferences.setLanguage("fr");
        assertEquals("Einfach", listTitle());
        assertEquals("de", preferences.getLanguage());
    }

    @Test
    public void darkModeSwitchesTheNightMode() throws Exception {
        new AppPreferenceManager(context).setDarkModeState(true);
        openList("einfach");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Both screen types apply the stored mode: the list switches night mode on, and the story
        // screen switches it off again.
        new AppPreferenceManager(context).setDarkModeState(false);
        Intent intent = new Intent(context, GeschichtenActivity.class).putExtra(GeschichtenActivity.LEVEL, "einfach");
        Robolectric.buildActivity(GeschichtenActivity.class, intent).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void bannerShowsOnlyOnlineForUsersWithoutPurchase() throws Exception {
        assertEquals(View.VISIBLE, openList("einfach").findViewById(R.id.adView).getVisibility());

        // commit writes at once, so the story screen started next already reads the purchase.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("purchased", true).commit();
        Intent intent = new Intent(context, GeschichtenActivity.class).putExtra(GeschichtenActivity.LEVEL, "einfach");
        assertEquals(View.GONE, Robolectric.buildActivity(GeschichtenActivity.class, intent).setup().get()
                .findViewById(R.id.adView).getVisibility());

        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("purchased", false).commit();
        // Without a network the banner stays hidden, even though nothing has been purchased.
        offline();
        assertEquals(View.GONE, openList("einfach").findViewById(R.id.adView).getVisibility());
    }
}
