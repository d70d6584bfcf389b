// Stand-in for Play services' GoogleSignInAccount. Its server auth code carries the account to the
// stand-in Firebase Auth (PlayGamesAuthProvider), as the real server exchange would.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always gives a code here, where Play services gives null unless the options requested one.
     */
    public String getServerAuthCode() {
        Uri.Builder code = new Uri.Builder().scheme("authcode").authority("games")
                .appendQueryParameter("id", id);
        if (displayName != null) {
            code.appendQueryParameter("name", displayName);
        }
        return code.build().toString();
    }
}
