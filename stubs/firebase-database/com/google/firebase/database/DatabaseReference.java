// Stand-in for Firebase Realtime Database (firebase-database is not served): one database tree kept
// in memory for the run, read and written through references; listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final AtomicLong pushCount = new AtomicLong();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A new child with a unique key that sorts after the earlier ones. */
    public DatabaseReference push() {
        return child(String.format("-K%013d%06d", System.currentTimeMillis(), pushCount.incrementAndGet()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Writes the value (a map, list, String, number or boolean; null removes it). */
    public void setValue(Object value, final CompletionListener listener) {
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            String[] names = path.split("/");
            for (int i = 0; i < names.length - 1; i++) {
                Object next = node.get(names[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(names[i], next);
                }
                node = cast(next);
            }
            if (value == null) node.remove(names[names.length - 1]);
            else node.put(names[names.length - 1], copy(value));
        }
        if (listener != null) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database.root) {
            Object node = database.root;
            for (String name : path.split("/")) {
                node = node instanceof Map ? cast(node).get(name) : null;
            }
            snapshot = new DataSnapshot(getKey(), copy(node));
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }

    /** A deep copy, so what is stored and what is read never change under each other. */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof java.util.List) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            java.util.List<?> list = (java.util.List<?>) value;
            for (int i = 0; i < list.size(); i++) copy.put(String.valueOf(i), copy(list.get(i)));
            return copy;
        }
        return value;
    }
}
