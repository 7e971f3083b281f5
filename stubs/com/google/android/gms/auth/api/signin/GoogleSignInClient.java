// Stand-in for Google Play services' GoogleSignInClient: signs in through the system account picker.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * This opens the system account chooser, not the sign-in screen of Google Play services.
     */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.KEY_EMAIL).apply();
        return Tasks.forResult(null);
    }
}
