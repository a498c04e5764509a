/* Stand-in for Firebase Firestore: reads documents from JSON files under the stubs data folder. */
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        // Any path is accepted; Firestore rejects invalid collection paths.
        return new CollectionReference(path);
    }
}
