/*
 * Builds the database on first request and keeps it in a static field for the rest of the process.
 */
package ch.quamedex.deutschlernenmitdialog.room_database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one Room database, holding the downloaded stories.
 */
@Database(entities = {Story.class}, version = 1, exportSchema = false)
public abstract class StoryDatabase extends RoomDatabase {

    private static StoryDatabase instance;

    public abstract StoryDao storyDao();

    public static synchronized StoryDatabase getInstance(Context context) {
        // The application context is used so the cached database never holds on to the activity
        // that first asked for it.
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(), StoryDatabase.class, "story_database").build();
        return instance;
    }
}
