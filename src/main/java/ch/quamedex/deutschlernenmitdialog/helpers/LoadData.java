/*
 * A lazily created singleton for the whole process that maps each level name to a mutable list of
 * stories.
 */
package ch.quamedex.deutschlernenmitdialog.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ch.quamedex.deutschlernenmitdialog.room_database.Story;

/**
 * Holds one list of stories per level for the whole process, so a level is loaded only once.
 */
public class LoadData {

    private static LoadData instance;

    private final Map<String, ArrayList<Story>> data = new HashMap<>();

    private LoadData() {
    }

    public static synchronized LoadData getInstance() {
        if (instance == null)
            instance = new LoadData();
        return instance;
    }

    /**
     * An unknown level gets an empty list that is stored at once. Later calls and setData then all
     * work on that same list object, and changes made by callers show up here.
     */
    public ArrayList<Story> getData(String level) {
        ArrayList<Story> list = data.get(level);
        if (list == null) {
            list = new ArrayList<>();
            data.put(level, list);
        }
        return list;
    }

    /**
     * Appends without checking whether the story is already present.
     */
    public void setData(Story story, String level) {
        getData(level).add(story);
    }
}
