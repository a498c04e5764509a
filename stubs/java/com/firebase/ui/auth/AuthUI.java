/* Stand-in for FirebaseUI Auth: signing out just clears the local stand-in FirebaseAuth user. */
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        // Completes at once; FirebaseUI also signs out identity providers asynchronously.
        return Tasks.forResult(null);
    }
}
