// Stand-in for the online database and its client (not the real SDK): one place in the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> child = new ArrayList<>(this.path);
        child.addAll(FirebaseDatabase.keys(path));
        return new DatabaseReference(database, child);
    }

    /** Numbers and strings are stored as they are; null removes the value. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        setValue(null);
    }

    /**
     * Gives the value once, on the main thread, after the child events of listeners registered in
     * the same turn, as the real client does.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        later(() -> later(() -> listener.onDataChange(new DataSnapshot(database.read(path)))));
    }
}
