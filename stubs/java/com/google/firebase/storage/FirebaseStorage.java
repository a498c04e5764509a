/* Stand-in for Firebase Storage: maps gs:// urls to files under the stubs data folder. */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        String prefix = "gs://";
        if (url == null || !url.startsWith(prefix)) {
            throw new IllegalArgumentException("Not a gs://bucket/path url: " + url);
        }
        int slash = url.indexOf('/', prefix.length());
        if (slash <= prefix.length() || slash == url.length() - 1) {
            throw new IllegalArgumentException("Not a gs://bucket/path url: " + url);
        }
        return new StorageReference(url, url.substring(prefix.length()));
    }
}
