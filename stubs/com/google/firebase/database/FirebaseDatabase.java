// Stand-in for the Firebase Realtime Database: one tree in this process's memory, whose value
// listeners are told of changes later, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance = new FirebaseDatabase();
    // Inner nodes are maps in key order; leaves are the values written.
    private final Map<String, Object> root = new TreeMap<>();
    private final List<String> listenedPaths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                // Keys sort as plain strings here, so "10" comes before "2"; the real database
                // puts integer-like keys first, in numeric order.
                node.put(keys[i], new TreeMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
        // A change reaches the listeners at, above and below the written node.
        for (int i = 0; i < listeners.size(); i++) {
            String listened = listenedPaths.get(i) + "/";
            if (listened.startsWith(path + "/") || (path + "/").startsWith(listened)) {
                deliver(listenedPaths.get(i), listeners.get(i));
            }
        }
    }

    void listen(String path, ValueEventListener listener) {
        listenedPaths.add(path);
        listeners.add(listener);
        deliver(path, listener);
    }

    void unlisten(ValueEventListener listener) {
        int i = listeners.indexOf(listener);
        if (i >= 0) {
            listenedPaths.remove(i);
            listeners.remove(i);
        }
    }

    private void deliver(final String path, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(read(path))));
    }

    private Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }
}
