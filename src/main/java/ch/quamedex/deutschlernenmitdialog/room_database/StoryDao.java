/*
 * Room generates the queries. The LiveData re-runs the select after writes to the table, while
 * insert and update run on the caller's thread, which must not be the main thread.
 */
package ch.quamedex.deutschlernenmitdialog.room_database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface StoryDao {

    @Query("SELECT * FROM story")
    LiveData<List<Story>> getAllStories();

    @Insert
    void insert(Story story);

    @Update
    void update(Story story);
}
