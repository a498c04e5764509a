/*
 * Tests the way from the start screen to a level's story list, and from a list row to a story.
 * Stories are set up through helpers inherited from AppTestBase, and then the list activity is
 * opened. The tests check its toolbar, progress bar, empty message, adapter and rows, and read
 * LoadData directly to see the order it holds.
 */
package ch.quamedex.deutschlernenmitdialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ch.quamedex.deutschlernenmitdialog.helpers.LoadData;
import ch.quamedex.deutschlernenmitdialog.room_database.Story;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class StoryListTest extends AppTestBase {

    @Test
    public void startOpensTheListOfEachLevel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnEinfach, R.id.btnMittel, R.id.btnSchwer};
        String[] levels = {"einfach", "mittel", "schwer"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(GeschichtenListActiviry.class.getName(), intent.getComponent().getClassName());
            assertEquals(levels[i], intent.getStringExtra(GeschichtenListActiviry.LEVEL));
        }
    }

    @Test
    public void listShowsDownloadedAndRemoteStoriesNewestFirst() throws Exception {
        // The expected order is neu, geladen, alt, which follows the second arguments 300, 200,
        // 100 from high to low; only neu, set up with true, shows the tvNew label.
        remoteStory("alt", 100, false);
        remoteStory("geladen", 200, false);
        remoteStory("neu", 300, true);
        // The saved copy of geladen takes the place of its remote entry, so three stories remain,
        // not four, and its row shows the stored score 3 without a download button.
        downloadedStory("geladen", 200, 3);

        GeschichtenListActiviry list = openList("einfach");

        assertEquals("Einfach", ((Toolbar) list.findViewById(R.id.app_bar)).getTitle().toString());
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, list.tvNoInternetAndDownloaded.getVisibility());
        List<Story> stories = LoadData.getInstance().getData("einfach");
        assertEquals(3, stories.size());
        assertEquals("neu", stories.get(0).getId());
        assertEquals("geladen", stories.get(1).getId());
        assertEquals("no", stories.get(1).getIsFromNet());
        assertEquals("alt", stories.get(2).getId());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvNew).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.download).getVisibility());
        assertEquals("Testergebnis: 3/4", ((TextView) row(list, 1).findViewById(R.id.tvScore)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tvNew).getVisibility());
    }

    @Test
    public void levelWithoutStoriesShowsTheEmptyMessage() throws Exception {
        remoteStory("alt", 100, false);
        // The only story set up here is not listed under mittel, so the empty message shows once
        // loading ends.
        GeschichtenListActiviry list = openList("mittel");
        assertEquals(View.VISIBLE, list.tvNoInternetAndDownloaded.getVisibility());
        assertEquals(View.GONE, list.progressBar.getVisibility());
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void secondVisitShowsTheKeptListWithoutQuery() throws Exception {
        remoteStory("alt", 100, false);
        openList("einfach");
        // With the data removed, the one row seen next can only come from what the first visit
        // left in the process.
        data.delete();

        Intent intent = new Intent(context, GeschichtenListActiviry.class).putExtra(GeschichtenListActiviry.LEVEL, "einfach");
        GeschichtenListActiviry again = Robolectric.buildActivity(GeschichtenListActiviry.class, intent).setup().get();

        assertEquals(1, again.adapter.getItemCount());
        assertEquals(View.GONE, again.progressBar.getVisibility());
    }

    @Test
    public void tapOnARowOpensThatStory() throws Exception {
        remoteStory("alt", 100, false);
        remoteStory("neu", 300, false);
        GeschichtenListActiviry list = openList("einfach");

        // Row 1 is alt, because neu at 300 sorts first; the intent carries that list position, not
        // the story id.
        row(list, 1).performClick();

        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(GeschichtenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("einfach", intent.getStringExtra(GeschichtenActivity.LEVEL));
        assertEquals(1, intent.getIntExtra(GeschichtenActivity.POSITION, -1));
    }
}
