// Stand-in for the online database and its client (not the real SDK): one in-memory JSON tree in
// this JVM, started from database.json, the data file that ships with the app.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private JSONObject root;
    /** The child listeners still listening, each with what gives it the children it has not had. */
    final Map<ChildEventListener, Runnable> childListeners = new HashMap<>();

    static {
        reset();
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Starts the tree again from database.json, as a new database would, with no listeners. */
    public static void reset() {
        instance.childListeners.clear();
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/database.json")) {
            instance.root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, keys(path));
    }

    /** The keys of a path; like the real client, refuses one holding . # $ [ or ]. */
    static List<String> keys(String path) {
        if (path.matches("(?s).*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + path);
        }
        return Arrays.asList(path.split("/"));
    }

    /** The value at the path below the node; null when absent, as below a number or a string. */
    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    /** The value at the path: a copy of its subtree, a number, a string, or null when absent. */
    Object read(List<String> path) {
        Object node = walk(root, path);
        try {
            return node instanceof JSONObject ? new JSONObject(node.toString()) : node;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the value at the path, making the nodes above it; null removes it. Then the child
     * listeners hear of it, later.
     */
    void write(List<String> path, Object value) {
        try {
            JSONObject node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                if (!(node.opt(key) instanceof JSONObject)) {
                    node.put(key, new JSONObject());
                }
                node = node.getJSONObject(key);
            }
            node.put(path.get(path.size() - 1), value);
            for (Runnable update : childListeners.values()) {
                Query.later(update);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
