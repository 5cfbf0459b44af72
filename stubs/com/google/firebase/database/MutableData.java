// Stand-in for the online database and its client (not the real SDK): the value a transaction
// reads and changes.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return new DataSnapshot(value).getValue(valueType);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
