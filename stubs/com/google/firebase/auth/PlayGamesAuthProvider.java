// Stand-in for Firebase Auth's PlayGamesAuthProvider: reads the account out of the server auth code
// that the stand-in GoogleSignInAccount hands out.
package com.google.firebase.auth;

import android.net.Uri;

public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        Uri code = Uri.parse(String.valueOf(serverAuthCode));
        boolean ours = code.isHierarchical();
        return new AuthCredential(ours ? code.getQueryParameter("id") : null,
                ours ? code.getQueryParameter("name") : null);
    }
}
