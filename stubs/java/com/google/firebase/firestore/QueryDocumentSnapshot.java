/* Stand-in for Firebase Firestore: one document read from a JSON file, with its fields as plain Java values. */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, JSONObject json) throws JSONException {
        this.id = id;
        this.data = toMap(json);
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return data.get(field);
    }

    /**
     * Reads the field as a whole number of seconds with zero nanoseconds, unlike Firestore, which
     * stores a Timestamp value itself.
     */
    public Timestamp getTimestamp(String field) {
        Object value = data.get(field);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Number)) {
            throw new IllegalStateException("Field '" + field + "' is not a number of seconds");
        }
        return new Timestamp(((Number) value).longValue(), 0);
    }

    /**
     * Only calls a setter whose parameter type accepts the stored value as is, so a Long field
     * with an int setter, a nested map for a custom class, or a public field is skipped, whereas
     * Firestore converts these.
     */
    public <T> T toObject(Class<T> cls) {
        T object;
        try {
            object = cls.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No public no-argument constructor in " + cls.getName(), e);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String field = entry.getKey();
            if (field.isEmpty()) {
                continue;
            }
            String setter = "set" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
            for (Method method : cls.getMethods()) {
                if (!method.getName().equals(setter) || method.getParameterTypes().length != 1) {
                    continue;
                }
                Object value = entry.getValue();
                Class<?> type = method.getParameterTypes()[0];
                if (value == null ? !type.isPrimitive() : type.isInstance(value)) {
                    try {
                        method.invoke(object, value);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException("Could not call " + setter + " on " + cls.getName(), e);
                    }
                    break;
                }
            }
        }
        return object;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray json) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(convert(json.get(i)));
        }
        return list;
    }

    private static Object convert(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }
}
