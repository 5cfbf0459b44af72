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

    /**
     * A String from a string, an Integer (or int) from a number; null when absent. Like the real
     * client, it refuses to read anything else as a String.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == String.class) {
            if (!(value instanceof String)) {
                throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to String");
            }
            return (T) value;
        }
        return (T) Integer.valueOf(((Number) value).intValue());
    }
}
