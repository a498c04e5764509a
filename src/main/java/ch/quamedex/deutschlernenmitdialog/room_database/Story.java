/*
 * A Room entity for the table story that also serves as the in-memory object for stories not yet
 * downloaded. The text in isFromNet tells the two apart. QuizConverter turns the quiz, a list of
 * maps, into JSON text for its column. Room builds rows with the empty constructor and the
 * setters, and the five-argument constructor is marked Ignore so that Room never uses it.
 */
package ch.quamedex.deutschlernenmitdialog.room_database;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.List;
import java.util.Map;

/**
 * A story, either read from Firestore (isFromNet "yes") or downloaded into Room (isFromNet "no").
 */
@Entity(tableName = "story")
@TypeConverters(QuizConverter.class)
public class Story {

    /**
     * Room assigns the key on insert while it is 0, so a new Story must keep 0 here. Update finds
     * its row by this value.
     */
    @PrimaryKey(autoGenerate = true)
    private int storyId;
    /**
     * A text key separate from storyId. Nothing here makes it unique, so several rows may carry
     * the same id.
     */
    private String id;
    private String title;
    private String body;
    private String img;
    private String sound;
    private List<Map<String, Object>> quiz;
    private String category;
    private long time;
    /**
     * Holds the texts yes and no rather than a boolean, and the adapter compares it with
     * equals("no").
     */
    private String isFromNet;
    private int testScore;
    private Boolean isNew;

    public Story() {
    }

    @Ignore
    public Story(String title, String body, String img, String sound, List<Map<String, Object>> quiz) {
        this.title = title;
        this.body = body;
        this.img = img;
        this.sound = sound;
        this.quiz = quiz;
    }

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public List<Map<String, Object>> getQuiz() {
        return quiz;
    }

    public void setQuiz(List<Map<String, Object>> quiz) {
        this.quiz = quiz;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIsFromNet() {
        return isFromNet;
    }

    public void setIsFromNet(String isFromNet) {
        this.isFromNet = isFromNet;
    }

    public int getTestScore() {
        return testScore;
    }

    public void setTestScore(int testScore) {
        this.testScore = testScore;
    }

    public Boolean getNew() {
        return isNew;
    }

    public void setNew(Boolean isNew) {
        this.isNew = isNew;
    }
}
