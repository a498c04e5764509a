/* Stand-in for Firebase Firestore: a collection, i.e. a folder of JSON documents under the stubs data folder. */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, null, Direction.ASCENDING);
    }

    public DocumentReference document(String id) {
        // No path check, unlike Firestore.
        return new DocumentReference(path + "/" + id);
    }
}
