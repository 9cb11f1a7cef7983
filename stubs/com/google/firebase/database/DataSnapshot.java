// Stand-in for the Firebase Realtime Database: the value of one node when a listener is told.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    // A node with children becomes a new object whose fields are filled by name.
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            // Every declared field is set by reflection, private ones included, whereas the real
            // SDK fills only public fields and setters.
            for (Field field : type.getDeclaredFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child instanceof Number && (field.getType() == int.class || field.getType() == Integer.class)) {
                    child = ((Number) child).intValue();
                } else if (child instanceof Number && (field.getType() == double.class || field.getType() == Double.class)) {
                    child = ((Number) child).doubleValue();
                }
                if (child != null) {
                    field.setAccessible(true);
                    field.set(object, child);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't convert " + value + " to " + type.getName(), e);
        }
    }
}
