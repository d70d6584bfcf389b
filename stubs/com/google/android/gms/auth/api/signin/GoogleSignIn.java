// Stand-in for Play services' GoogleSignIn. The account is the one the sign-in screen's result
// intent hands back in its extras: "id" (the account id; none means the sign-in was cancelled and
// the task fails with ApiException 12501) and "displayName". The last account signed in is kept
// for getLastSignedInAccount and silentSignIn until GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Tasks.forException(new ApiException(12501));
        }
        lastAccount = new GoogleSignInAccount(id, data.getStringExtra("displayName"));
        return Tasks.forResult(lastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The account is kept only in memory here, so it is lost when the process ends; Play
        // services stores it across restarts.
        return lastAccount;
    }
}
