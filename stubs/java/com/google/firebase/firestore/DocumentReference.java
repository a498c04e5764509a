/* Stand-in for Firebase Firestore: a document path, used only to reach its subcollections. */
package com.google.firebase.firestore;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String name) {
        // No path check, unlike Firestore.
        return new CollectionReference(path + "/" + name);
    }
}
