/*
 * Base class for the Robolectric tests. Each test gets a fresh temporary folder, the app's cached
 * singletons are cleared, and no user is signed in. Helpers write remote stories as JSON and files
 * under that folder, put downloaded stories straight into Room, and open the list and story
 * screens the way a user would. Most helpers wait by running the main looper and sleeping briefly,
 * because Room and the downloads finish on other threads.
 */
package ch.quamedex.deutschlernenmitdialog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import ch.quamedex.deutschlernenmitdialog.helpers.LoadData;
import ch.quamedex.deutschlernenmitdialog.room_database.QuizConverter;
import ch.quamedex.deutschlernenmitdialog.room_database.Story;
import ch.quamedex.deutschlernenmitdialog.room_database.StoryDatabase;
import ch.quamedex.deutschlernenmitdialog.room_database.StoryViewModel;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts each test clean, with the stand-ins reading a data folder that the test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A new folder is made for each test and deleted afterwards, so no test sees files written by
     * another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    Context context;

    @Before
    public void clean() throws Exception {
        context = RuntimeEnvironment.getApplication();
        System.setProperty("stubs.data", data.getRoot().getPath());
        // Registers Picasso's content provider under the authority built from the package name, as
        // the manifest would.
        Robolectric.setupContentProvider(PicassoProvider.class, "ch.quamedex.deutschlernenmitdialog.com.squareup.picasso");
        // Robolectric gives every test a new Application, so singletons left from an earlier test
        // would keep that test's stories and database.
        setStatic(LoadData.class, "instance", null);
        setStatic(StoryDatabase.class, "instance", null);
        // The view model factory keeps the first test's Application, and with it that test's database.
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        // Releases Glide's singleton so the next test builds one for its own Application.
        Glide.tearDown();
        System.clearProperty("stubs.data");
    }

    /**
     * Writes a static field by reflection, private ones included. A wrong name throws
     * NoSuchFieldException.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Four questions, each with "richtig" as its one right option. */
    private static final String QUIZ = "[" + String.join(",", Collections.nCopies(4, "{\"question\":\"Frage\",\"answers\":["
            + "{\"value\":\"falsch A\",\"isCorrect\":false},{\"value\":\"richtig\",\"isCorrect\":true},"
            + "{\"value\":\"falsch B\",\"isCorrect\":false},{\"value\":\"falsch C\",\"isCorrect\":false}]}")) + "]";

    /** Writes a Firestore document of level einfach with its image and audio in the storage folder. */
    void remoteStory(String id, long timestamp, boolean isNew) throws Exception {
        write("firestore/mode/production/einfach/" + id + ".json", ("{\"title\":\"Titel " + id + "\",\"body\":\"Text " + id
                + "\",\"img\":\"gs://b/" + id + ".png\",\"sound\":\"gs://b/" + id + ".mp3\",\"timestamp\":" + timestamp
                + ",\"isNew\":" + isNew + ",\"quiz\":" + QUIZ + "}").getBytes("UTF-8"));
        // The relative path resolves against the working directory, so the tests must run from the
        // folder that holds stubs/data.
        write("storage/b/" + id + ".png", Files.readAllBytes(new File("stubs/data/storage/geschichten-demo/images/im-park.png").toPath()));
        write("storage/b/" + id + ".mp3", new byte[5000]);
    }

    void write(String path, byte[] bytes) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Stores a downloaded copy of a remote story in Room, as the download does. */
    void downloadedStory(String id, long time, int testScore) throws Exception {
        // The image name ends in .jpg, the name under which a download saves its image, while the
        // remote file is a .png.
        Story story = new Story("Titel " + id, "Text " + id, id + ".jpg", id + ".mp3", QuizConverter.toQuiz(QUIZ));
        story.setId(id);
        story.setCategory("einfach");
        story.setTime(time);
        story.setIsFromNet("no");
        story.setTestScore(testScore);
        // Room refuses queries on the main thread, so the insert runs on its own thread. join
        // makes sure the row exists before the test goes on.
        Thread insert = new Thread(() -> StoryDatabase.getInstance(context).storyDao().insert(story));
        insert.start();
        insert.join();
    }

    static List<Story> rooms(ViewModelStoreOwner owner) {
        // The provider returns the view model the screen itself uses. getValue stays null until
        // Room's first result has reached it.
        return new ViewModelProvider(owner).get(StoryViewModel.class).getAllStories().getValue();
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 300 rounds of about 10 milliseconds each, roughly three seconds, before
        // failing. Each round first runs the posted main-thread tasks, which is where LiveData
        // results arrive.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** Opens a level's list as the start screen does and waits for Room, then for Firestore's answer. */
    GeschichtenListActiviry openList(String level) throws Exception {
        Intent intent = new Intent(context, GeschichtenListActiviry.class).putExtra(GeschichtenListActiviry.LEVEL, level);
        GeschichtenListActiviry activity = Robolectric.buildActivity(GeschichtenListActiviry.class, intent).setup().get();
        await(() -> rooms(activity) != null);
        // idleFor also moves the clock on two seconds, so tasks posted with a delay of up to that
        // long run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** The row view at a position of the list, laid out. */
    static View row(GeschichtenListActiviry activity, int position) {
        RecyclerView list = activity.recyclerView;
        // Robolectric does not lay views out on its own. Without this fixed 480 by 1600 pixel
        // measure and layout, no holder would be bound and findViewHolderForAdapterPosition would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of the list and opens the story screen with the intent the list started. */
    GeschichtenActivity openStory(GeschichtenListActiviry list, int position) throws Exception {
        row(list, position).performClick();
        // getNextStartedActivity takes the intent that the tap started, so the story screen gets
        // the same extras.
        Intent intent = shadowOf(list).getNextStartedActivity();
        GeschichtenActivity activity = Robolectric.buildActivity(GeschichtenActivity.class, intent).setup().get();
        await(() -> rooms(activity) != null);
        return activity;
    }

    void offline() {
        // With no active network info, the app's connectivity checks see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
