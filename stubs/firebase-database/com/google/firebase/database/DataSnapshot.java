// Stand-in for the Firebase Realtime Database client: an unchanging copy of one node of the
// in-memory tree. Objects go in and out through Gson, field by field; a field, or a field whose
// getter, is marked @Exclude is left out both ways.
package com.google.firebase.database;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            if (field.getAnnotation(Exclude.class) != null) {
                return true;
            }
            String name = field.getName();
            try {
                return field.getDeclaringClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).isAnnotationPresent(Exclude.class);
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** A copy: Map<String, Object>, String, Long, Double, Boolean, or null. */
    public Object getValue() {
        // Array-like children always come back as a Map keyed "0", "1", ... here, while the real
        // client returns a List when the keys are mostly consecutive indices.
        return copy(value);
    }

    public <T> T getValue(Class<T> type) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            out.put((String) child.getKey(), copy(child.getValue()));
        }
        return out;
    }

    /** Turns what setValue takes into a tree value; null and empty maps become null. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        if (value instanceof Map) {
            TreeMap<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into a string and never checked here, while the real client
                // rejects maps with non-String keys and keys holding characters such as ".", "#",
                // "$", "[" or "]".
                putChild(out, String.valueOf(child.getKey()), toTree(child.getValue()));
            }
            return out.isEmpty() ? null : out;
        }
        return fromJson(GSON.toJsonTree(value));
    }

    /** Lists become maps keyed "0", "1", ... */
    private static Object fromJson(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            return primitive.isBoolean() ? (Object) primitive.getAsBoolean()
                    : primitive.isNumber() ? number(primitive.getAsNumber()) : primitive.getAsString();
        }
        TreeMap<String, Object> out = new TreeMap<>();
        if (json.isJsonArray()) {
            int index = 0;
            for (JsonElement child : json.getAsJsonArray()) {
                putChild(out, String.valueOf(index++), fromJson(child));
            }
        } else {
            for (Map.Entry<String, JsonElement> child : json.getAsJsonObject().entrySet()) {
                putChild(out, child.getKey(), fromJson(child.getValue()));
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void putChild(Map<String, Object> out, String key, Object child) {
        if (child != null) {
            out.put(key, child);
        }
    }

    /** Whole numbers are stored as Long, others as Double. */
    private static Object number(Number number) {
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.longValue();
        }
        double real = number.doubleValue();
        return real == Math.rint(real) && Math.abs(real) < 9e15 ? (Object) (long) real : (Object) real;
    }
}
