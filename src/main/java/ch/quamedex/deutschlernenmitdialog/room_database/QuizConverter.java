/*
 * Room calls these two static methods to turn the quiz list into one text column and back.
 */
package ch.quamedex.deutschlernenmitdialog.room_database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Stores a story's quiz as JSON text. Option values come back as String and isCorrect as Boolean.
 */
public class QuizConverter {

    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromQuiz(List<Map<String, Object>> quiz) {
        return GSON.toJson(quiz);
    }

    @TypeConverter
    public static List<Map<String, Object>> toQuiz(String json) {
        // Gson reads JSON numbers held as Object as Double, so a number stored as 2 comes back as
        // 2.0. The text null gives back null.
        return GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
    }
}
