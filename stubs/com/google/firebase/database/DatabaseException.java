// Stand-in for the online database and its client (not the real SDK): what the client throws for a
// path it refuses or a value read as a type it is not.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
