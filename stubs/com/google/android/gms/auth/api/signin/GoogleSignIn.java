// Stand-in for Google Play services' GoogleSignIn: takes the account from the picker's answer and keeps it in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String PREFS = "gms_signin";
    static final String KEY_EMAIL = "email";
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * getSignedInAccountFromIntent reads prefs through this field, so in this stub getClient must
     * run first; the Play services method needs no earlier call.
     */
    private static Context context;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The options are ignored here, so requestEmail and requestIdToken change nothing in this
     * stub.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        GoogleSignIn.context = context.getApplicationContext();
        return new GoogleSignInClient(GoogleSignIn.context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        prefs(context).edit().putString(KEY_EMAIL, email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
