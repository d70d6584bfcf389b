// Stand-in for Firebase Auth's AuthCredential: the account a Play Games server auth code names.
package com.google.firebase.auth;

public class AuthCredential {
    final String uid;
    final String name;

    AuthCredential(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
