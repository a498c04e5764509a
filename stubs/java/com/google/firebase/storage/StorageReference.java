/* Stand-in for Firebase Storage: a stored object, i.e. the file <data>/storage/<bucket>/<path>. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String url;
    private final String bucketAndPath;

    StorageReference(String url, String bucketAndPath) {
        this.url = url;
        this.bucketAndPath = bucketAndPath;
    }

    /**
     * Gives an already finished task with a local file Uri, not Firebase's https download url.
     */
    public Task<Uri> getDownloadUrl() {
        File storage = new File(System.getProperty("stubs.data", "stubs/data"), "storage");
        File file = new File(storage, bucketAndPath).getAbsoluteFile();
        if (!file.isFile()) {
            return Tasks.forException(
                    new FileNotFoundException("Object does not exist at location " + url));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    @Override
    public String toString() {
        return url;
    }
}
