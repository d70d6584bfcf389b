// Stand-in for Firebase Auth's AuthResult (no member of it is in use).
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
