// Stand-in for Firebase Realtime Database's DatabaseError (the in-memory database reports one only
// for a transaction refused through FirebaseDatabase.refuseNextTransactionForTest).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        // Returns a plain RuntimeException here, where Firebase returns a DatabaseException.
        return new RuntimeException(message);
    }
}
