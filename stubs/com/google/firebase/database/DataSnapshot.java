// Stand-in for the online database and its client (not the real SDK): a copy of one value.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The child below this value; absent below a number or a string. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.walk(value, FirebaseDatabase.keys(path)));
    }

    /** A String as the value's text, an Integer (or int) from a number; null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == String.class) {
            return (T) value.toString();
        }
        return (T) Integer.valueOf(((Number) value).intValue());
    }
}
