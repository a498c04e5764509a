/*
 * Drives a single story screen through text, image, clipboard, audio, quiz, menu and error cases.
 * Each test sets up one story, neu, either remote or saved with a given score, opens the einfach
 * list and then row 0. The list is kept in a field so that results and menus can be checked on it
 * too. Playback goes through ShadowMediaPlayer, whose data sources must be registered with exactly
 * the string the screen passes. Background work is awaited with AppTestBase's await or by
 * advancing the main looper.
 */
package ch.quamedex.deutschlernenmitdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

public class StoryTest extends AppTestBase {

    /**
     * Set by remote and downloaded, so tests can deliver results to the list or use its menu after
     * the story is open.
     */
    private GeschichtenListActiviry list;

    private GeschichtenActivity remote() throws Exception {
        remoteStory("neu", 300, true);
        list = openList("einfach");
        return openStory(list, 0);
    }

    private GeschichtenActivity downloaded(int testScore) throws Exception {
        downloadedStory("neu", 300, testScore);
        list = openList("einfach");
        return openStory(list, 0);
    }

    private static int colourOf(RadioGroup group, String value) {
        return ((RadioButton) group.getChildAt(indexOf(group, value))).getCurrentTextColor();
    }

    /**
     * Finds a radio button by its shown answer text; a text missing from the group fails the test
     * with that text as its message.
     */
    private static int indexOf(RadioGroup group, String value) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(value)) return i;
        throw new AssertionError(value);
    }

    private static void pick(RadioGroup group, String value) {
        group.getChildAt(indexOf(group, value)).performClick();
    }

    @Test
    public void remoteStoryShowsTitleTextAndImage() throws Exception {
        GeschichtenActivity story = remote();
        assertEquals("Titel neu", ((Toolbar) story.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Text neu", story.txt_geschichten.getText().toString());
        // bg may itself be a BitmapDrawable, so only a width that differs from it shows that the
        // story image has replaced it.
        int placeholder = story.getDrawable(R.drawable.bg).getIntrinsicWidth();
        await(() -> story.imgview.getDrawable() instanceof BitmapDrawable
                && story.imgview.getDrawable().getIntrinsicWidth() != placeholder);
    }

    @Test
    public void downloadedStoryShowsItsSavedImage() throws Exception {
        File image = new File(context.getDir("imageDir", Context.MODE_PRIVATE), "neu.jpg");
        // The file name follows the story id; decoding goes by the file's bytes, not its
        // extension, so PNG content under a .jpg name still loads.
        Files.copy(new File("stubs/data/storage/geschichten-demo/images/im-park.png").toPath(), image.toPath());
        GeschichtenActivity story = downloaded(0);
        // Polls for at most 20 rounds, each advancing the main looper 100 ms and sleeping 20 ms so
        // a background decode can finish: about 2 s of looper time and 0.4 s of real time.
        for (int i = 0; i < 20 && story.imgview.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(story.imgview.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        GeschichtenActivity story = remote();
        story.findViewById(R.id.btn_text_kopieren).performClick();
        ClipboardManager clipboard = (ClipboardManager) story.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Text neu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Die Geschichte ist kopiert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteAudioPlaysPausesResumesAndResetsAtTheEnd() throws Exception {
        GeschichtenActivity story = remote();
        // ShadowMediaPlayer matches data sources by string, so the media info is keyed by the same
        // file URI the screen plays for neu.
        String url = Uri.fromFile(new File(data.getRoot(), "storage/b/neu.mp3")).toString();
        // A 3000 ms duration and 0 ms preparation delay, so prepare finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));

        story.play.performClick();
        await(() -> story.mp.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(story.play.getDrawable()).getCreatedFromResId());
        story.play.performClick();
        assertFalse(story.mp.isPlaying());
        assertTrue(story.sbSpeed.isEnabled());
        // setProgress alone does not call onStopTrackingTouch, which is where the speed is taken,
        // so the listener is called by hand; progress 0 gives 0.75 and 100 gives 1.25.
        story.sbSpeed.setProgress(0);
        shadowOf(story.sbSpeed).getOnSeekBarChangeListener().onStopTrackingTouch(story.sbSpeed);
        assertEquals(0.75f, story.speed, 0.001f);
        story.sbSpeed.setProgress(100);
        shadowOf(story.sbSpeed).getOnSeekBarChangeListener().onStopTrackingTouch(story.sbSpeed);
        assertEquals(1.25f, story.speed, 0.001f);

        story.play.performClick();
        assertTrue(story.mp.isPlaying());
        // The speed bar is locked during playback and is open again once playback is paused or
        // finished.
        assertFalse(story.sbSpeed.isEnabled());
        // Five seconds of looper time pass the 3000 ms duration, so completion fires: the icon
        // returns to play, the speed bar opens and the position bar sb is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.drawable.play, shadowOf(story.play.getDrawable()).getCreatedFromResId());
        assertTrue(story.sbSpeed.isEnabled());
        assertFalse(story.sb.isEnabled());
    }

    @Test
    public void audioThatFailsToLoadCanBeTriedAgain() throws Exception {
        GeschichtenActivity story = remote();
        File mp3 = new File(data.getRoot(), "storage/b/neu.mp3");
        // With the file gone, the first attempt fails; play must stay visible and the spinner
        // hidden so that the user can try again.
        mp3.delete();
        story.play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, story.play.getVisibility());
        assertEquals(View.GONE, story.progresBarPlay.getVisibility());

        Files.write(mp3.toPath(), new byte[100]);
        // A file now exists but prepare is made to fail, so the second attempt reaches the player
        // and ends with the no-audio toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(mp3).toString()), new IOException("Prepare failed"));
        story.play.performClick();
        await(() -> story.play.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.play, shadowOf(story.play.getDrawable()).getCreatedFromResId());
        assertFalse(story.mp.isPlaying());
        assertEquals("Keine Audiodatei vorhanden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteAudioNeedsAConnection() throws Exception {
        GeschichtenActivity story = remote();
        offline();
        story.play.performClick();
        assertEquals("Keine Internetverbindung", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedAudioPlaysFromSoundDirOnly() throws Exception {
        GeschichtenActivity story = downloaded(0);
        story.play.performClick();
        assertEquals("Keine Audiodatei vorhanden", ShadowToast.getTextOfLatestToast());

        File mp3 = new File(context.getDir("soundDir", Context.MODE_PRIVATE), "neu.mp3");
        Files.write(mp3.toPath(), new byte[100]);
        // Keyed by the plain path rather than a file URI as for remote audio, because the
        // registered string must equal the one the screen passes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        story.play.performClick();
        await(() -> story.mp.isPlaying());
    }

    @Test
    public void quizColoursThePicksAndSavesABetterScore() throws Exception {
        // The stored score is 1; the picks give 2 of 4 (group 1 right, group 2 wrong, group 3
        // unanswered, group 4 right), so the new score is higher and is saved.
        GeschichtenActivity story = downloaded(1);
        pick(story.radioFrom5Group1, "richtig");
        pick(story.radioFrom5Group2, "falsch B");
        pick(story.radioFrom5Group4, "richtig");

        story.findViewById(R.id.btncheck).performClick();

        assertEquals(Color.GREEN, colourOf(story.radioFrom5Group1, "richtig"));
        assertEquals(Color.RED, colourOf(story.radioFrom5Group2, "falsch B"));
        // Right answers turn green in every group, even unanswered group 3; only a picked wrong
        // answer turns red.
        assertEquals(Color.GREEN, colourOf(story.radioFrom5Group2, "richtig"));
        assertEquals(Color.GREEN, colourOf(story.radioFrom5Group3, "richtig"));
        assertNotEquals(Color.RED, colourOf(story.radioFrom5Group3, "falsch A"));
        assertEquals("Testergebnis: 2/4", ShadowToast.getTextOfLatestToast());
        assertFalse(story.findViewById(R.id.btncheck).isClickable());
        // The save runs in the background, so the test waits for the stored score rather than
        // reading it at once.
        await(() -> rooms(story).get(0).getTestScore() == 2);

        assertEquals(Activity.RESULT_OK, shadowOf(story).getResultCode());
        Intent result = shadowOf(story).getResultIntent();
        assertEquals(0, result.getIntExtra(GeschichtenActivity.POSITION, -1));
        // Hands the result back to the list as if the story had closed, so row 0 shows the new
        // score once the looper runs.
        shadowOf(list).receiveResult(new Intent(list, GeschichtenActivity.class), Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Testergebnis: 2/4", ((TextView) row(list, 0).findViewById(R.id.tvScore)).getText().toString());
    }

    @Test
    public void quizKeepsAHigherStoredScore() throws Exception {
        GeschichtenActivity story = downloaded(3);
        pick(story.radioFrom5Group1, "richtig");
        story.findViewById(R.id.btncheck).performClick();
        assertEquals("Testergebnis: 1/4", ShadowToast.getTextOfLatestToast());
        // A score that should not change gives nothing to await, so a fixed pause plus idling lets
        // any pending write land first.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rooms(story).get(0).getTestScore());
        // A score not above the stored 3 leaves the result canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(story).getResultCode());
    }

    @Test
    public void quizOfARemoteStorySavesNothing() throws Exception {
        GeschichtenActivity story = remote();
        pick(story.radioFrom5Group1, "richtig");
        story.findViewById(R.id.btncheck).performClick();
        assertEquals("Testergebnis: 1/4", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(story).getResultCode());
        // A remote story has no saved row to update, and none is created.
        assertTrue(rooms(story).isEmpty());
    }

    @Test
    public void shareAndHomeOnBothScreens() throws Exception {
        GeschichtenActivity story = remote();
        // Both screens behave the same: share opens a chooser wrapping the fixed text, and home
        // finishes the screen.
        for (Activity screen : new Activity[]{list, story}) {
            shadowOf(screen).clickMenuItem(R.id.share);
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Lerne Deutsch mit kurzen Geschichten!", send.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void positionOutsideTheListShowsTheDialogThatCloses() {
        // No story is set up in this test, so position 3 lies outside the einfach list.
        Intent intent = new Intent(context, GeschichtenActivity.class)
                .putExtra(GeschichtenActivity.LEVEL, "einfach").putExtra(GeschichtenActivity.POSITION, 3);
        GeschichtenActivity story = Robolectric.buildActivity(GeschichtenActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Diese Geschichte konnte nicht geöffnet werden.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(story.isFinishing());
    }
}
