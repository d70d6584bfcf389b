package com.blogspot.lanverio.tictactoe.wifi;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Both getters read the signed-in Firebase user on every call.
 */
public class CurrentUser {
    public static String getUserId() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no user, or when isAnonymous() is true, the id is empty rather than null.
        String myId = "";
        if (currentUser != null) {
            if (currentUser.isAnonymous()) {
                // The id stays empty
            } else {
                myId = currentUser.getUid();
            }
        }
        return myId;
    }

    /**
     * Returns null in the same cases where getUserId gives an empty id. createGame stops when it
     * gets null.
     */
    public static String getUserName() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            if (firebaseUser.isAnonymous()) {
                return null;
            } else {
                return firebaseUser.getDisplayName();
            }
        }
        return null;
    }
}
