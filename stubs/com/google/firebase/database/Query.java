// Stand-in for the online database and its client (not the real SDK): a query over the children
// of one node, ordered by one child's value, with an inclusive range on that value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Double start, end;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Double start, Double end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, start, end);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(double value) {
        return new Query(database, path, orderBy, start, value);
    }

    /**
     * Gives the children present now, those without the ordering value first, then by that value,
     * on the main thread after this call returns; then, after each write, the children that have
     * come into the query since, until the listener is removed. Changed, moved and removed
     * children are not told.
     */
    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        Set<String> given = new HashSet<>();
        Runnable update = () -> {
            Object node = database.read(path);
            if (!database.childListeners.containsKey(listener) || !(node instanceof JSONObject)) {
                return;
            }
            JSONObject children = (JSONObject) node;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = children.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = orderValue(children.opt(key));
                if (start == null && end == null || value instanceof Number
                        && (start == null || ((Number) value).doubleValue() >= start)
                        && (end == null || ((Number) value).doubleValue() <= end)) {
                    keys.add(key);
                }
            }
            keys.sort((a, b) -> {
                Object x = orderValue(children.opt(a)), y = orderValue(children.opt(b));
                int order = Integer.compare(rank(x), rank(y));
                if (order == 0 && x instanceof Number) {
                    order = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                } else if (order == 0 && x instanceof String) {
                    order = ((String) x).compareTo((String) y);
                }
                return order != 0 ? order : a.compareTo(b);
            });
            String previous = null;
            for (String key : keys) {
                if (given.add(key)) {
                    listener.onChildAdded(new DataSnapshot(children.opt(key)), previous);
                }
                previous = key;
            }
        };
        database.childListeners.put(listener, update);
        later(update);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.childListeners.remove(listener);
    }

    private Object orderValue(Object child) {
        return orderBy != null && child instanceof JSONObject ? ((JSONObject) child).opt(orderBy) : null;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Number ? 1 : value instanceof String ? 2 : 3;
    }

    /** Runs the callback on the main thread, after the call that registered it has returned. */
    static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
