// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the one in-memory tree
// of this process. Writes apply at once (null removes); ".info/connected" reads true. A listener
// hears the current value when added and each change after it; callbacks run on the main thread.
// Beans go in and come out through Jackson; integers are kept as Long, like the real database.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    // Getter-only bean properties are read back through their same-named fields.
    static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Object lock = new Object();
    private static final Object info = norm(Collections.singletonMap("connected", true));
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Object NONE = new Object();
    private static String refusal;

    private static class Registration {
        final String[] keys;
        final Object listener;
        Object last = NONE;

        Registration(String[] keys, Object listener) {
            this.keys = keys;
            this.listener = listener;
        }
    }

    private final String[] keys;

    DatabaseReference(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        keys = p.isEmpty() ? new String[0] : p.split("/+");
    }

    public DatabaseReference child(String path) {
        // Accepts any path characters here, where Firebase throws DatabaseException for '.', '#',
        // '$', '[' or ']' outside .info paths.
        return new DatabaseReference(String.join("/", keys) + "/" + path);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        Object v = norm(value);
        synchronized (lock) {
            write(keys, v);
        }
        if (listener != null) {
            // The completion always carries a null error here, where Firebase passes the server's
            // error when a write is rejected, as by security rules.
            post(() -> listener.onComplete(null, this));
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    /**
     * Runs the handler once, atomically against every other write of this process. A refusal set by
     * FirebaseDatabase.refuseNextTransactionForTest writes nothing and reaches onComplete as the
     * error, uncommitted, as the server's refusal would.
     */
    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot current;
        final DatabaseError error;
        synchronized (lock) {
            MutableData data = new MutableData(read(keys));
            Transaction.Result result = handler.doTransaction(data);
            error = refusal == null ? null : new DatabaseError(refusal);
            refusal = null;
            if (error == null) {
                write(keys, result.data.value);
            }
            current = new DataSnapshot(key(keys), read(keys));
        }
        post(() -> handler.onComplete(error, error == null, current));
    }

    private void register(Object listener) {
        synchronized (lock) {
            registrations.add(new Registration(keys, listener));
            dispatch();
        }
    }

    private void unregister(Object listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.listener == listener && Arrays.equals(r.keys, keys)) {
                    registrations.remove(i);
                }
            }
        }
    }

    private static String key(String[] keys) {
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    static void reset() {
        synchronized (lock) {
            root = null;
            refusal = null;
            registrations.clear();
        }
    }

    static void refuseNext(String message) {
        synchronized (lock) {
            refusal = message;
        }
    }

    private static Object read(String[] keys) {
        boolean isInfo = keys.length > 0 && keys[0].equals(".info");
        Object node = isInfo ? info : root;
        for (String k : isInfo ? Arrays.copyOfRange(keys, 1, keys.length) : keys) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        }
        return node;
    }

    private static void write(String[] keys, Object value) {
        root = with(root, keys, 0, value);
        dispatch();
    }

    // Copy-on-write: the maps on the path are replaced, so a stored tree never changes.
    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // Tells each listener what changed at its path since it last heard.
    private static void dispatch() {
        for (final Registration r : registrations) {
            final Object now = read(r.keys);
            final Object before = r.last;
            if (before != NONE && Objects.equals(before, now)) {
                continue;
            }
            r.last = now;
            if (r.listener instanceof ValueEventListener) {
                final DataSnapshot snapshot = new DataSnapshot(key(r.keys), now);
                post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
                continue;
            }
            // Child listeners never hear onChildMoved here, which Firebase sends when a child's
            // sort position changes.
            final ChildEventListener listener = (ChildEventListener) r.listener;
            Map<?, ?> oldChildren = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
            Map<?, ?> newChildren = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
            for (Map.Entry<?, ?> e : newChildren.entrySet()) {
                final DataSnapshot child = new DataSnapshot((String) e.getKey(), e.getValue());
                Object old = oldChildren.get(e.getKey());
                if (old == null) {
                    // The previous child name is always null here, where Firebase passes the key
                    // of the sibling before the child in query order.
                    post(r, () -> listener.onChildAdded(child, null));
                } else if (!old.equals(e.getValue())) {
                    post(r, () -> listener.onChildChanged(child, null));
                }
            }
            for (Map.Entry<?, ?> e : oldChildren.entrySet()) {
                if (!newChildren.containsKey(e.getKey())) {
                    final DataSnapshot child = new DataSnapshot((String) e.getKey(), e.getValue());
                    post(r, () -> listener.onChildRemoved(child));
                }
            }
        }
    }

    // A callback still queued when its listener is removed is dropped.
    private static void post(final Registration r, final Runnable callback) {
        post(() -> {
            synchronized (lock) {
                if (!registrations.contains(r)) {
                    return;
                }
            }
            callback.run();
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Brings a value to the stored form: maps of children, Long, Double, String or Boolean. */
    static Object norm(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (!(value instanceof Map)) {
            // Beans go through Jackson, so Firebase's @Exclude and @PropertyName annotations are
            // not honoured here.
            return norm(mapper.convertValue(value, Map.class));
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = norm(e.getValue());
            if (child != null) {
                map.put(String.valueOf(e.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
