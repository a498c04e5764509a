/* Stand-in for Firebase Auth: signs in any non-empty email and password locally, no accounts server. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            // Returns a failed task, where Firebase throws IllegalArgumentException at once.
            return Tasks.forException(
                    new IllegalArgumentException("Email and password must not be empty"));
        }
        // Every user counts as verified here.
        FirebaseUser user = new FirebaseUser(email, true);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}
