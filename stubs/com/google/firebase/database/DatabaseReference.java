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
     * the same turn, as the real client does. The value is the one the database holds a turn
     * before the listener hears it, as a server's answer is on its way for a while.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        later(() -> {
            DataSnapshot answer = new DataSnapshot(database.read(path));
            later(() -> listener.onDataChange(answer));
        });
    }

    /**
     * Reads, changes and writes the value in one turn of the main thread, so that no other write
     * comes between; then gives the value written, a turn later.
     */
    public void runTransaction(final Transaction.Handler handler) {
        later(() -> {
            setValue(handler.doTransaction(new MutableData(database.read(path))).data.value);
            DataSnapshot committed = new DataSnapshot(database.read(path));
            later(() -> handler.onComplete(null, true, committed));
        });
    }
}
