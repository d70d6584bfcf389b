// Stand-in for Firebase Realtime Database's FirebaseDatabase: the entry to the one in-memory tree
// of this process (see DatabaseReference). Test hooks: FirebaseDatabase.resetForTest() empties the
// tree and drops every listener, as a new process would start; refuseNextTransactionForTest makes
// the server refuse the next transaction.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Needs no initialized FirebaseApp here, unlike the library's getInstance, which throws when
     * no default app exists.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Test hook: empties the tree and drops every listener. */
    public static void resetForTest() {
        DatabaseReference.reset();
    }

    /** Test hook: the next transaction writes nothing and completes with this error message. */
    public static void refuseNextTransactionForTest(String message) {
        DatabaseReference.refuseNext(message);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
