// Stand-in for the online database and its client (not the real SDK): the in-memory tree never
// cancels a read, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
