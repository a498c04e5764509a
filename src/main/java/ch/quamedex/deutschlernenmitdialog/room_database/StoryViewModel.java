/*
 * Each view model takes the LiveData from the DAO once, when it is created, and always hands out
 * that same object. Inserts and updates are queued on one static background thread. That thread is
 * shared by all instances, so writes from every screen run one at a time in the order they were
 * submitted.
 */
package ch.quamedex.deutschlernenmitdialog.room_database;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gives the screens the downloaded stories; writes go to Room off the main thread.
 */
public class StoryViewModel extends AndroidViewModel {

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private final StoryDao storyDao;
    private final LiveData<List<Story>> allStories;

    public StoryViewModel(@NonNull Application application) {
        super(application);
        storyDao = StoryDatabase.getInstance(application).storyDao();
        allStories = storyDao.getAllStories();
    }

    public LiveData<List<Story>> getAllStories() {
        return allStories;
    }

    /**
     * Returns at once. The caller learns of the new row only through the LiveData, and an
     * exception thrown in the DAO is not reported back.
     */
    public void insert(final Story story) {
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                storyDao.insert(story);
            }
        });
    }

    public void update(final Story story) {
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                storyDao.update(story);
            }
        });
    }
}
