/*
 * Drives the download of one remote story from the list screen. It covers a signed-in download
 * that stores audio, image and a Room row, and failures that must store nothing. It also covers
 * the offline, signed-out and unverified cases, which stop before any download starts. The last
 * test checks the login screen's empty-field check and a successful sign-in.
 */
package ch.quamedex.deutschlernenmitdialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.quamedex.deutschlernenmitdialog.room_database.Story;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class DownloadTest extends AppTestBase {

    private GeschichtenListActiviry listWithOneRemoteStory() throws Exception {
        // One story named neu, with timestamp 300 and marked as new, in the level einfach.
        remoteStory("neu", 300, true);
        return openList("einfach");
    }

    private static void clickDownload(GeschichtenListActiviry list) {
        // Always clicks the first row, which is neu because the list holds only that story.
        row(list, 0).findViewById(R.id.btnDownload).performClick();
    }

    @Test
    public void signedInUserDownloadsAudioImageAndRoomRow() throws Exception {
        GeschichtenListActiviry list = listWithOneRemoteStory();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("anna@example.org", "geheim");

        clickDownload(list);
        // The second click comes two seconds later on the clock. The test still expects exactly
        // one row, so a repeated click must not store the story twice.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        clickDownload(list);
        await(() -> rooms(list).size() > 0);
        // await stops at the first row, so a short sleep and another idle give a possible second
        // insert time to show before the rows are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        List<Story> rows = rooms(list);
        assertEquals(1, rows.size());
        assertEquals("neu", rows.get(0).getId());
        assertEquals("no", rows.get(0).getIsFromNet());
        // A fresh download starts with score 0 and the four questions of QUIZ.
        assertEquals(0, rows.get(0).getTestScore());
        assertEquals(4, rows.get(0).getQuiz().size());
        // The audio must equal the 5000 zero bytes written by remoteStory. The image only needs to
        // exist with some content under the .jpg name.
        assertArrayEquals(new byte[5000], Files.readAllBytes(new File(list.getDir("soundDir", Context.MODE_PRIVATE), "neu.mp3").toPath()));
        assertTrue(new File(list.getDir("imageDir", Context.MODE_PRIVATE), "neu.jpg").length() > 0);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.download).getVisibility());
        // With score 0, the row reads Testergebnis: 0/4 in the German resources.
        assertEquals("Testergebnis: 0/4", ((TextView) row(list, 0).findViewById(R.id.tvScore)).getText().toString());
    }

    @Test
    public void failedAudioOrImageStoresNoStory() throws Exception {
        GeschichtenListActiviry list = listWithOneRemoteStory();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("anna@example.org", "geheim");

        // The audio goes away once its download URL is given, as when the connection drops.
        clickDownload(list);
        while (list.isFinish) shadowOf(Looper.getMainLooper()).runOneTask();
        File audio = new File(data.getRoot(), "storage/b/neu.mp3");
        audio.delete();
        // After the failure, isFinish is true again, the row still offers the download and Room
        // stays empty.
        await(() -> list.isFinish);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.download).getVisibility());
        assertTrue(rooms(list).isEmpty());

        // An image that does not decode; Robolectric then answers null, as Android does.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The audio is restored and the image replaced by 100 zero bytes, so only the image fails
        // this time.
        write("storage/b/neu.mp3", new byte[5000]);
        write("storage/b/neu.png", new byte[100]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        clickDownload(list);
        await(() -> list.isFinish);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.download).getVisibility());
        assertTrue(rooms(list).isEmpty());
    }

    @Test
    public void offlineDownloadShowsNoInternet() throws Exception {
        GeschichtenListActiviry list = listWithOneRemoteStory();
        offline();
        clickDownload(list);
        // The toast is read right after the click, with no idling in between.
        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userNotSignedInIsSentToLogin() throws Exception {
        GeschichtenListActiviry list = listWithOneRemoteStory();
        // With no user signed in, the click shows a dialog instead of downloading.
        clickDownload(list);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Melde dich an, um Geschichten herunterzuladen.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unverifiedUserCanSignOut() throws Exception {
        GeschichtenListActiviry list = listWithOneRemoteStory();
        // Reflection builds a FirebaseUser from an email and false and makes it the current user.
        // The dialog text shows that this user counts as not confirmed.
        Constructor<?> user = Class.forName("com.google.firebase.auth.FirebaseUser").getDeclaredConstructor(String.class, boolean.class);
        user.setAccessible(true);
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), user.newInstance("anna@example.org", false));

        clickDownload(list);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bitte bestätige deine E-Mail-Adresse.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button signs the user out and starts no other screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("anna@example.org");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals(login.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.etPassword)).setText("geheim");
        login.findViewById(R.id.btnSignIn).performClick();
        // Idling delivers the sign-in result, whose success listener finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals("anna@example.org", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
