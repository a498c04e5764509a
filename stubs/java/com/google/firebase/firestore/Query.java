/* Stand-in for Firebase Firestore: a query reading every JSON document of a folder under the stubs data folder. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private static final long ROUND_TRIP_MILLIS = 300;

    final String path;
    private final String orderField;
    private final Direction direction;

    Query(String path, String orderField, Direction direction) {
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Query.Direction direction) {
        return new Query(path, field, direction);
    }

    public Task<QuerySnapshot> get() {
        final TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        final File folder = new File(new File(System.getProperty("stubs.data", "stubs/data"),
                "firestore"), path);
        // The result always arrives 300 ms later on the main thread, whatever the data;
        // Firestore's timing depends on network and cache.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(new QuerySnapshot(readDocuments(folder)));
                } catch (IOException | JSONException e) {
                    source.setException(e);
                }
            }
        }, ROUND_TRIP_MILLIS);
        return source.getTask();
    }

    private List<QueryDocumentSnapshot> readDocuments(File folder)
            throws IOException, JSONException {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return documents;
        }
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(".json")) {
                continue;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String id = name.substring(0, name.length() - ".json".length());
            documents.add(new QueryDocumentSnapshot(id, new JSONObject(text)));
        }
        // Without an order, documents come by id; sorting is stable, so ties keep id order.
        Collections.sort(documents, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                return a.getId().compareTo(b.getId());
            }
        });
        if (orderField != null) {
            Collections.sort(documents, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    return compareField(a.get(orderField), b.get(orderField));
                }
            });
        }
        return documents;
    }

    /** Orders values by the query direction; documents lacking the field come last either way. */
    private int compareField(Object a, Object b) {
        // Firestore leaves documents without the order field out of the result; here they stay,
        // sorted last.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        // Mismatched types count as equal, so the earlier id order stands; Firestore orders values
        // of different types by type, numbers before strings.
        int result = 0;
        if (a instanceof Number && b instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String && b instanceof String) {
            result = ((String) a).compareTo((String) b);
        }
        return direction == Direction.DESCENDING ? -result : result;
    }
}
